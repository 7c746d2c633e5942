/*
 * Binds cached items that have no certificate to list rows, choosing a layout and a thumbnail by
 * the item's numeric type. getItemViewType turns the type string into a Constants type, falling
 * back to TYPE_DOCUMENT, and both getItemResource and getItemView switch on that value. Pictures
 * load a thumbnail from the file path derived from the local path, audio rows ask the Listener
 * whether they are playing, and documents get an icon from their file extension.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;

/**
 * 类描述： 文件类型适配器
 */
public class NoCertListAdapter extends BaseAdapter<OriginLocalCache> {
	private Listener mLis;
	/**
	 * Shared by the picture, video and audio thumbnails, which carry their row's item as the view
	 * tag.
	 */
	private View.OnClickListener mClickLis;

	public void setClickListener(View.OnClickListener listener) {
		mClickLis = listener;
	}

	public void setListener(Listener lis) {
		mLis = lis;
	}

	public NoCertListAdapter(Context context) {
		super(context);
	}

	/**
	 * Only video rows use a separate layout; every other type, including unknown ones, uses the
	 * common item layout.
	 */
	@Override
	public int getItemResource(int viewType) {
		int id;
		switch (viewType) {
		case Constants.TYPE_PIC:
			id = R.layout.frag_originality_item_common;
			break;
		case Constants.TYPE_AUDIO:
			id = R.layout.frag_originality_item_common;
			break;
		case Constants.TYPE_VIDEO:
			id = R.layout.frag_originality_item_video;
			break;
		case Constants.TYPE_TXT:
			id = R.layout.frag_originality_item_common;
			break;
		default:
			id = R.layout.frag_originality_item_common;
			break;
		}
		return id;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		final OriginLocalCache item = getItem(position);
		String path = item.getLocalPath();
		String filePath = Util.getFilePathByMd5(path);
		ImageView thumb = (ImageView) holder
				.getView(R.id.iv_originality_item_thumb);
		// True when this recycled thumbnail already shows the same item, matched by local path, so
		// the picture is not requested again.
		boolean picInit = false;
		if (thumb.getTag() != null) {
			OriginLocalCache cache = (OriginLocalCache) thumb.getTag();
			if (cache != null && cache.getLocalPath().equals(item.getLocalPath())) {
				picInit = true;
			} else {
				picInit = false;
			}
		}
		switch (getItemViewType(position)) {
		case Constants.TYPE_PIC:
			if (!picInit && !TextUtils.isEmpty(filePath)) {
				String imageUrl = "file://" + filePath;
				ImageLoader.getInstance().displayImage(imageUrl, thumb,
						DisplayImageOptionsUtil.picRoundCornerOptions);
			}
			thumb.setTag(item);
			thumb.setOnClickListener(mClickLis);
			break;
		case Constants.TYPE_VIDEO:
			thumb.setTag(item);
			thumb.setOnClickListener(mClickLis);
			break;
		case Constants.TYPE_AUDIO:
			// The playing icon appears only while the listener reports playback and its getMd5()
			// value equals this item's local path.
			if (mLis != null && mLis.isPlay() && !TextUtils.isEmpty(item.getLocalPath())
					&& item.getLocalPath().equals(mLis.getMd5())) {
				thumb.setImageResource(R.mipmap.icon_document_audio_playing);
			} else {
				thumb.setImageResource(R.mipmap.icon_document_audio);
			}
			thumb.setTag(item);
			thumb.setOnClickListener(mClickLis);
			break;
		case Constants.TYPE_TXT:
			thumb.setImageResource(R.mipmap.icon_document_text);
			break;
		default:
			// The icon comes from the text after the last dot of the derived path, so
			// /sdcard/a/report.v2.pdf gives pdf; with no dot the suffix stays empty and getDocIcon
			// returns the generic icon.
			String docName = filePath;
			int index = docName.lastIndexOf(".");
			String suffix = "";
			if (index > 0) {
				suffix = docName.substring(index + 1);
			}
			thumb.setImageResource(getDocIcon(suffix));
			break;
		}

		TextView title = (TextView) holder
				.getView(R.id.tv_originality_item_title);
		title.setText(item.getTitle());
		TextView status = (TextView) holder
				.getView(R.id.tv_originality_item_public);
		// Every row in this adapter is labelled as not certified.
		status.setText(R.string.no_cert);
		TextView time = (TextView) holder.getView(R.id.tv_originality_item_time);
		// If the timestamp fails to parse, it is logged and the time text is cleared.
		try {
			time.setText(Util.getShowTimeFromTimestamp(item.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
			time.setText("");
		}
		return convertView;
	}

	/**
	 * Collapses any type other than picture, audio, video and text into TYPE_DOCUMENT, so the
	 * default branches of getItemView and getItemResource handle every other kind.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = Util.String2Int(getItem(position).getType());
		switch (type) {
		case Constants.TYPE_PIC:
			type = Constants.TYPE_PIC;
			break;
		case Constants.TYPE_AUDIO:
			type = Constants.TYPE_AUDIO;
			break;
		case Constants.TYPE_VIDEO:
			type = Constants.TYPE_VIDEO;
			break;
		case Constants.TYPE_TXT:
			type = Constants.TYPE_TXT;
			break;
		default:
			type = Constants.TYPE_DOCUMENT;
			break;
		}
		return type;
	}

	/**
	 * ListView recycling requires every value returned by getItemViewType to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	public interface Listener {
		public boolean isPlay();

		public String getMd5();
		
		public String getTime();
	}
	
	/**
	 * Matching is exact and case-sensitive, so PDF or Docx fall through to the generic icon.
	 */
	private int getDocIcon(String suffix) {
		int res;
		if ("doc".equals(suffix) || "docx".equals(suffix)) {
			res = R.mipmap.icon_document_word;
		} else if ("xls".equals(suffix) || "xlsx".equals(suffix)) {
			res = R.mipmap.icon_document_excel;
		} else if ("ppt".equals(suffix) || "pptx".equals(suffix)
				|| "pps".equals(suffix)) {
			res = R.mipmap.icon_document_ppt;
		} else if ("pdf".equals(suffix)) {
			res = R.mipmap.icon_document_pdf;
		} else if ("rar".equals(suffix) || "zip".equals(suffix)
				|| "jar".equals(suffix)) {
			res = R.mipmap.icon_document_compress;
		} else if ("txt".equals(suffix)) {
			res = R.mipmap.icon_document_txt;
		} else if ("md5".equals(suffix)) {
			res = R.mipmap.icon_document_md5;
		} else {
			res = R.mipmap.icon_document_other;
		}
		return res;
	}
}
