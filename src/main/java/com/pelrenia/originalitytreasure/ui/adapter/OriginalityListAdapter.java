/*
 * Binds OriginalityList records to list rows, picking the row layout from each record's numeric
 * type. getItemViewType maps the type string to a view type, getItemResource picks the layout, and
 * getItemView fills the type-specific widgets before the shared title, status, time and optional
 * check box. Picture and video rows load thumbnails through ImageLoader, and audio rows ask the
 * Listener which clip is playing. In selection mode the check box state comes from isSelected,
 * keyed by position.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;
import java.util.HashMap;

public class OriginalityListAdapter extends SimpleBaseAdapter<OriginalityList> {

	/**
	 * Asked on each audio row bind which clip is playing; when null, every audio row shows its
	 * idle icon and stored duration.
	 */
	private Listener mLis;
	private View.OnClickListener mClickLis;
	/**
	 * Check state per row position, read only when flag is 2.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private int originalitySum;
	/**
	 * Value 2 puts rows in selection mode: check box shown, arrow hidden.
	 */
	private int flag;

	public OriginalityListAdapter(Context context) {
		super(context);
	}

	public OriginalityListAdapter(Context context,
			int originalitySum, int flag) {
		super(context);
		this.originalitySum = originalitySum;
		this.flag = flag;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}

	/**
	 * For originalitySum 3 the map becomes {0=false, 1=false, 2=false}.
	 */
	private void initData() {
		for (int i = 0; i < originalitySum; i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * @return the isSelected
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected
	 *            the isSelected to set
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		// Replaces the whole map, so while flag is 2 it needs an entry for every position shown.
		this.isSelected = isSelected;
	}

	public void setClickListener(View.OnClickListener clickLis) {
		mClickLis = clickLis;
	}

	public void setListener(Listener lis) {
		mLis = lis;
	}

	/**
	 * The id plus the md5 or play URL identify the playing clip, and getTime gives its
	 * elapsed-time text.
	 */
	public static interface Listener {

		String getId();

		String getMd5();

		String getPlayUrl();

		String getTime();

		boolean isPlay();
	}

	@Override
	public int getItemResource(int viewType) {
		int item;
		// Picture, text and document rows share the custom layout, so that layout must contain
		// iv_pic.
		switch (viewType) {
		case Constants.TYPE_AUDIO:
			item = R.layout.adp_originality_list_audio2;
			break;
		case Constants.TYPE_VIDEO:
			item = R.layout.adp_originality_list_video2;
			break;
		default:
			item = R.layout.adp_originality_list_custom;
		}
		return item;
	}

	@Override
	public View getItemView(int postion, View convertView,
			SimpleBaseAdapter<OriginalityList>.ViewHolder holder) {
		OriginalityList item = getItem(postion);
		switch (getItemViewType(postion)) {
		case Constants.TYPE_PIC:
			ImageView pic = holder.getView(R.id.iv_pic);
			// When a recycled view's tag holds a record with the same id, the image is kept and
			// not reloaded.
			boolean sameItem = false;
			if (pic.getTag() != null) {
				OriginalityList tmp = (OriginalityList) pic.getTag();
				if (tmp != null && tmp.getId().equals(item.getId())) {
					sameItem = true;
				} else {
					sameItem = false;
				}
			}
			if (!sameItem) {
				if (!TextUtils.isEmpty(item.getLocation())) {
					String url = item.getLocation();
					// Drops the query part, e.g. a location ending in a.jpg?t=1 loads a.jpg.
					if (url.contains("?")) {
						url = url.substring(0, url.indexOf("?"));
					}
					ImageLoader
							.getInstance()
							.displayImage(
									url,
									pic,
									DisplayImageOptionsUtil.picRoundCornerOptions);
				} else {
					// Cancels any pending load on the recycled view so it cannot replace the
					// failure image.
					ImageLoader.getInstance().cancelDisplayTask(pic);
					pic.setImageResource(R.drawable.bg_load_failure);
				}
			}
			// The tag is set after the comparison so the next bind can match it, and so the click
			// listener can read the record.
			pic.setTag(item);
			pic.setOnClickListener(mClickLis);
			break;
		case Constants.TYPE_AUDIO:
			View lyAudio = holder.getView(R.id.ly_audio);
			ImageView icon = holder.getView(R.id.iv_audio_icon);
			ImageView iconAnim = holder.getView(R.id.iv_audio_icon_anim);
			TextView time = holder.getView(R.id.tv_audio_time);
			// The animated icon shows only while playback is reported, the ids match, and the md5
			// or the location matches the playing clip.
			if (mLis != null && mLis.isPlay()
					&& item.getId().equals(mLis.getId())) {
				if ((!TextUtils.isEmpty(item.getMd5()) && item.getMd5().equals(
						mLis.getMd5()))
						|| (!TextUtils.isEmpty(item.getLocation()) && item
								.getLocation().equals(mLis.getPlayUrl()))) {
					iconAnim.setVisibility(View.VISIBLE);
					icon.setVisibility(View.INVISIBLE);
					AnimationDrawable anim = (AnimationDrawable) iconAnim
							.getBackground();
					// Starting only when stopped avoids restarting the frames on each rebind.
					if (!anim.isRunning()) {
						anim.start();
					}
					String timeStr = mLis.getTime();
					if (TextUtils.isEmpty(timeStr)) {
						timeStr = "00:00:00";
					}
					// substring(3) drops the first three characters, so the fallback 00:00:00
					// shows as 00:00.
					time.setText(timeStr.substring(3));
				} else {
					iconAnim.setVisibility(View.GONE);
					icon.setVisibility(View.VISIBLE);
					String timeString = DateUtil.getTime(item.getSeconds())
							+ "";
					time.setText(timeString.substring(3));
				}
			} else {
				iconAnim.setVisibility(View.GONE);
				icon.setVisibility(View.VISIBLE);
				String timeString = DateUtil.getTime(item.getSeconds()) + "";
				time.setText(timeString.substring(3));
			}
			lyAudio.setTag(item);
			lyAudio.setOnClickListener(mClickLis);
			break;
		case Constants.TYPE_VIDEO:
			ImageView pic2 = holder.getView(R.id.iv_pic);
			boolean sameItem2 = false;
			if (pic2.getTag() != null) {
				OriginalityList tmp = (OriginalityList) pic2.getTag();
				if (tmp != null && tmp.getId().equals(item.getId())) {
					sameItem2 = true;
				} else {
					sameItem2 = false;
				}
			}
			if (!sameItem2) {
				if (!TextUtils.isEmpty(item.getThumbnail())) {
					String url = item.getThumbnail();
					if (url.contains("?")) {
						url = url.substring(0, url.indexOf("?"));
					}
					ImageLoader
							.getInstance()
							.displayImage(
									url,
									pic2,
									DisplayImageOptionsUtil.picRoundCornerOptions3);
				} else {
					pic2.setImageResource(R.drawable.bg_load_failure);
				}
			}
			pic2.setTag(item);
			pic2.setOnClickListener(mClickLis);
			break;
		case Constants.TYPE_TXT:
			ImageView thumbTxt = holder.getView(R.id.iv_pic);
			thumbTxt.setImageResource(R.drawable.bg_thumb_txt);
			break;
		default:
			ImageView thumbBg = holder.getView(R.id.iv_pic);
			thumbBg.setImageResource(R.drawable.bg_thumb_folder);
			break;
		}

		TextView title = holder.getView(R.id.tv_orininality_title);
		// An empty name clears the text the view already holds.
		if (!TextUtils.isEmpty(item.getName())) {
			title.setText(item.getName());
		} else {
			title.setText("");
		}
		TextView status = holder.getView(R.id.tv_status);
		// Only this one literal gets the extra prefix and two spaces; any other value is shown
		// unchanged.
		if ("已存证".equals(item.getStorageCard())) {
			status.setText("保密" + "  " + item.getStorageCard());
		} else {
			status.setText(item.getStorageCard());
		}
		TextView time = holder.getView(R.id.tv_time);
		// A ctime that cannot be parsed leaves the time blank instead of failing the bind.
		try {
			time.setText(Util.getOriListShowTime(item.getCtime()));
		} catch (ParseException e) {
			e.printStackTrace();
			time.setText("");
		}
		if (flag == 2) {
			CheckBox checkBox = holder.getView(R.id.iv_originality_selected);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(getIsSelected().get(postion));
			holder.getView(R.id.iv_jiantou_originality).setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		// Any number other than text, picture, audio or video falls back to TYPE_DOCUMENT.
		OriginalityList item = getItem(position);
		String type = item.getType();
		int typeValue = Util.String2Int(type);
		switch (typeValue) {
		case Constants.TYPE_TXT:
			viewType = Constants.TYPE_TXT;
			break;
		case Constants.TYPE_PIC:
			viewType = Constants.TYPE_PIC;
			break;
		case Constants.TYPE_AUDIO:
			viewType = Constants.TYPE_AUDIO;
			break;
		case Constants.TYPE_VIDEO:
			viewType = Constants.TYPE_VIDEO;
			break;
		default:
			viewType = Constants.TYPE_DOCUMENT;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to lie between 0 and this count minus
		// one.
		return 7;
	}

}
