/*
 * Builds the content view for each kind of originality entry: plain text, one picture, an audio
 * name, a video thumbnail, or a grid of several pictures. Each builder inflates its own layout
 * without a parent, fills it, attaches the caller's click listener where one is taken, and returns
 * it for the caller to place. Images load through the one shared ImageLoader with option sets from
 * DisplayImageOptionsUtil, and a tap in the picture grid opens PictureShowAct at the tapped index.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 生成不同原创形式的内容view的工具类
 */
public class OriginalityUIUtil {
    //ImageLoader多媒体加载工具类
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 生成txt原创view
     *
     * @param remark
     * @return
     */
    public static View getTextOri(Context context, String remark) {
        // Inflated with a null parent, so the layout root's own layout_ attributes are dropped and
        // the container's defaults apply once the caller adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_ori_dispay_text2, null);
        TextView txtContent = (TextView) view.findViewById(R.id.tv_originality_display_text);
        txtContent.setText(remark);
        return view;
    }

    /**
     * 生成一张图片原创view
     *
     * @param url
     * @return
     */
    public static View getPictureOri(Context context, String url, View.OnClickListener mListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.widage_ori_display_image2, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_originality_display_image);
        imageLoader.displayImage(url, imageView, DisplayImageOptionsUtil.publishImageOptions);
        // The listener goes on the whole inflated view, not just the ImageView, so a tap anywhere
        // on the item fires it.
        view.setOnClickListener(mListener);
        return view;
    }

    /**
     * 生成音频原创view
     *
     * @param name
     * @return
     */
    public static View getAudioOri(Context context, String name) {
        View view = LayoutInflater.from(context).inflate(R.layout.widage_ori_diaplay_audio2, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.tv_originality_display_audio_name);
        nameTextView.setText(name);
        return view;
    }

    /**
     * 生成视频原创view
     *
     * @param url
     * @return
     */
    public static View getVideoOri(Context context, String url, View.OnClickListener mListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.widage_ori_display_video2, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_originality_display_video_thumbnail);
        // With no thumbnail URL a bundled placeholder icon is shown instead of asking the loader
        // for an empty address.
        if (TextUtils.isEmpty(url))
            imageView.setImageResource(R.mipmap.icon_video_from_web);
        else
            imageLoader.displayImage(url, imageView, DisplayImageOptionsUtil.imageOptions);
        view.setOnClickListener(mListener);
        return view;
    }

    /**
     * 生成播放原创的content view
     * @param context
     * @param mData
     * @return
     */
    public static View getPicturesOri(final Context context, final List<OriginalityListItem> mData) {
	    LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.include_multi_picture, null);
	    GridView mGridView = (GridView) view.findViewById(R.id.gv_picture_tesify);
		// The URL list is built once here and handed to PictureShowAct on a tap, while the adapter
		// reads mData on every call; the two only line up while mData is left unchanged.
		final List<String> urls = new ArrayList<>();
		for (int i = 0; i < mData.size(); i++) {
			urls.add(mData.get(i).getLocationAll());
		}
		mGridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				return mData.get(position).getLocationAll();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// ViewHolder keeps the two ImageViews in the recycled cell's tag, so findViewById
				// runs only when a new cell is inflated.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.adp_grid_view_picture, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.iv_grid_show);
					holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_grid_delete);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The grid cell layout carries a delete icon; in this display grid it is hidden
				// every time, including on recycled cells.
				holder.deleteImage.setVisibility(View.GONE);
				imageLoader.displayImage(mData.get(position).getLocationAll(), holder.image, DisplayImageOptionsUtil.publishImageOptions);
				return convertView;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes urls, so the viewer opens at the tapped picture, e.g. position
				// 2 of a three-picture list starts on the third image.
				context.startActivity(PictureShowAct.newIntent(context, urls, position, false));
			}
		});
		return view;
    }


    /**
     * Per-cell cache of the views found in adp_grid_view_picture, stored as the cell's tag.
     */
    public static class ViewHolder {
        public ImageView image;
        public ImageView deleteImage;
    }
}
