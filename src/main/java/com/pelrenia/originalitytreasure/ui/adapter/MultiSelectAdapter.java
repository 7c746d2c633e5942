/*
 * Shows originality items as a checkable list, each row marked with a thumbnail and badge chosen
 * by the item's type, plus its title, storage status and time. Selection lives in the isSelected
 * map keyed by position. The constructor fills it with false for every position from 0 to
 * originalitySum, and callers read or replace it through the getter and setter. getItemViewType
 * sorts items into five types, and getItemView reads that type and the selection map each time a
 * row is bound, so a change to either shows only after the list is redrawn.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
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
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;
import java.util.HashMap;

public class MultiSelectAdapter extends SimpleBaseAdapter<OriginalityList> {

    /**
     * Maps row position to checked state. getItemView unboxes the value, so every bound position
     * needs an entry.
     */
    private HashMap<Integer, Boolean> isSelected;
    private int originalitySum;

    public MultiSelectAdapter(Context mContext, int originalitySum) {
        super(mContext);
        this.originalitySum = originalitySum;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }

    private void initData() {
        // The bound is inclusive, so originalitySum 3 puts keys 0, 1, 2 and 3, one more than the
        // sum.
        for (int i=0; i<=originalitySum; i++) {
            getIsSelected().put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }


    @Override
    public int getItemViewType(int position) {
        // Any parsed value other than the picture, audio, video or text constants becomes the
        // document type.
        int t = Util.String2Int(getItem(position).getType());
        int pos;
        switch (t) {
            case Constants.TYPE_PIC:
                pos = Constants.TYPE_PIC;
                break;
            case Constants.TYPE_AUDIO:
                pos = Constants.TYPE_AUDIO;
                break;
            case Constants.TYPE_VIDEO:
                pos = Constants.TYPE_VIDEO;
                break;
            case Constants.TYPE_TXT:
                pos = Constants.TYPE_TXT;
                break;
            default:
                pos = Constants.TYPE_DOCUMENT;
                break;
        }

        return pos;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        OriginalityList originality = getItem(position);

        ImageView picThumb = holder.getView(R.id.iv_pic);
        ImageView picTag = holder.getView(R.id.iv_play);
        CheckBox checkBox = holder.getView(R.id.iv_originality_selected);
        checkBox.setChecked(getIsSelected().get(position));

        switch (getItemViewType(position)) {
            case Constants.TYPE_PIC:
                if (!TextUtils.isEmpty(originality.getLocation())) {
                    String url = originality.getLocation();
                    // Drops the query string before loading, so "a.jpg?t=1" is loaded as "a.jpg".
                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }
                    ImageLoader.getInstance().displayImage(url, picThumb, DisplayImageOptionsUtil
                            .picRoundCornerOptions);
                } else {
                    // Cancelling the pending load keeps an image still loading for an earlier item
                    // from landing in this recycled row after it was cleared.
                    ImageLoader.getInstance().cancelDisplayTask(picThumb);
                    picThumb.setImageDrawable(null);
                }
                picTag.setVisibility(View.GONE);
                break;
            case Constants.TYPE_AUDIO:
                picTag.setVisibility(View.VISIBLE);
                picTag.setImageResource(R.drawable.ic_audio2); // 音频标识
                picThumb.setImageResource(R.drawable.bg_audio);
                break;
            case Constants.TYPE_VIDEO:
                if (!TextUtils.isEmpty(originality.getThumbnail())) {
                    String url = originality.getThumbnail();
                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }
                    ImageLoader.getInstance().displayImage(url, picThumb, DisplayImageOptionsUtil
                            .picRoundCornerOptions);
                }
                picTag.setVisibility(View.VISIBLE);
                picTag.setImageResource(R.drawable.new_video_start);
                break;
            case Constants.TYPE_TXT:
                picThumb.setImageResource(R.drawable.bg_thumb_txt);
                picTag.setVisibility(View.GONE);
                break;
            default:
                picTag.setVisibility(View.GONE);
                picThumb.setImageResource(R.drawable.bg_thumb_folder);
                break;
        }
        
        TextView title = holder.getView(R.id.tv_orininality_title);
        if (!TextUtils.isEmpty(originality.getName())) {
            title.setText(originality.getName());
        } else {
            title.setText("");
        }

        TextView status = holder.getView(R.id.tv_status);
        // Only this exact stored text gets the extra prefix; any other value, null included, is
        // shown as is.
        if ("已存证".equals(originality.getStorageCard())) {
            status.setText("保密  " + originality.getStorageCard());
        } else {
            status.setText(originality.getStorageCard());
        }

        TextView time = holder.getView(R.id.tv_time);
        // If the time cannot be parsed, the TextView is cleared.
        try {
            time.setText(Util.getOriListShowTime(originality.getCtime()));
        } catch (ParseException e) {
            e.printStackTrace();
            time.setText("");
        }
        return convertView;
    }

    @Override
    public int getItemResource(int viewType) {
        // All five view types share one layout, so every row holds the image views and the
        // checkbox that the switch above relies on.
        return R.layout.adp_multi_select_originality;
    }

}
