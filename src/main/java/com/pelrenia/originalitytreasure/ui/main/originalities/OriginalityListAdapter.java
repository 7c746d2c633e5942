/*
 * Binds OriginalityListItem rows to a list. getItemViewType turns each item's type string into one
 * of five view types, and getItemResource picks the layout from it: video rows get their own
 * layout and the rest share a common one. getItemView sets the thumbnail according to that type,
 * then the optional selection checkbox, the title, the secret state and the formatted time. Audio
 * rows ask the Listener whether the item is the one playing. The thumbnail's tag holds the bound
 * item, so a recycled picture row can skip reloading an image it already shows.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;
import java.util.HashMap;

/**
 * 我的原创列表Adapter
 */
public class OriginalityListAdapter extends BaseAdapter<OriginalityListItem> {

    /**
     * Supplies playback state read only in the audio branch; while it is null, every audio row
     * shows the idle icon.
     */
    private Listener mLis;
    /**
     * Checked state per row position, read when flag is 1; the keys are positions, so the map must
     * be rebuilt when rows are added, removed or reordered.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Selection mode: 1 makes the row checkboxes visible, and any other value leaves them as the
     * layout has them.
     */
    private int flag;
    private View.OnClickListener mClickLis;

    public OriginalityListAdapter(Context context) {
        super(context);
    }

    /**
     * Adds false for positions 0 to count minus 1 without clearing the map, so entries at higher
     * positions from an earlier call remain. Example: initSelectedMap(3) after initSelectedMap(5)
     * leaves keys 3 and 4 unchanged.
     */
    public void initSelectedMap(int count) {
        for (int i = 0; i < count; i++) {
            isSelected.put(i, false);
        }
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Click listener set on the thumbnail for audio, picture, video and document rows; text rows
     * do not get it.
     */
    public void setClickListener(View.OnClickListener clickLis) {
        mClickLis = clickLis;
    }

    /**
     * 设置监听器
     */
    public void setListener(Listener lis) {
        mLis = lis;
    }

    @Override
    public int getItemResource(int viewType) {
        // Only video rows use their own layout; every other view type shares the common one.
        switch (viewType) {
            case Constants.TYPE_VIDEO: // 视频
                return R.layout.frag_originality_item_video;
            default:
                return R.layout.frag_originality_item_common;
        }
    }


    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Returns the map itself, so a caller can toggle entries and then refresh the list.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public View getItemView(int position, View convertOriView, final ViewHolder viewHolder) {
        OriginalityListItem item = getItem(position);

        ImageView pic = (ImageView) viewHolder.getView(R.id.iv_originality_item_thumb);
        /***************************  图  片 ************************************/
        // 背景图片加载
        boolean sameItem = false;
        // sameItem is true when the recycled ImageView is already tagged with an item of the same
        // id. Case 2 then skips reloading the image.
        if (pic.getTag() != null) {
            OriginalityListItem tmp = (OriginalityListItem) pic.getTag();
            if (tmp != null && tmp.getId().equals(item.getId())) {
                sameItem = true;
            } else {
                sameItem = false;
            }
        }
        /***************************  加 载 图 标 和 路 径 ************************************/
        switch (getItemViewType(position)) {
            case Constants.TYPE_AUDIO: // 音频
                // 设置文件图标
                pic.setTag(item);
                if (mLis != null && mLis.isPlay())
                    if (item.getId().equals(mLis.getId())) {
                        // A playing row also needs its md5 or full path to match the player's, and
                        // an empty md5 or path never counts as a match. Example: same id, empty
                        // md5 and a path equal to getPlayUrl give the playing icon.
                        boolean ifMd5Equal = !TextUtils.isEmpty(item.getMd5()) && item.getMd5().equals(mLis.getMd5());
                        boolean ifPathEqual = !TextUtils.isEmpty(item.getLocationAll()) && item.getLocationAll().equals(mLis.getPlayUrl());
                        if (ifMd5Equal || ifPathEqual) {
                            pic.setImageResource(R.mipmap.icon_document_audio_playing);
                        } else {
                            pic.setImageResource(R.mipmap.icon_document_audio);
                        }
                    } else {
                        pic.setImageResource(R.mipmap.icon_document_audio);
                    }
                else {
                    pic.setImageResource(R.mipmap.icon_document_audio);
                }
                pic.setOnClickListener(mClickLis);

                break;
            case Constants.TYPE_PIC: // 图片
                // 设置文件图标
                if (!sameItem) {
                    String url = item.getLocationAll();
                    if (!TextUtils.isEmpty(url)) {
                        // 图片缓存框架加载
                        ImageLoader.getInstance().displayImage(url, pic, DisplayImageOptionsUtil.picRoundCornerOptions);
                    } else {
                        // With no url, a pending load is cancelled and the image cleared, so a
                        // recycled view does not keep the previous row's picture.
                        ImageLoader.getInstance().cancelDisplayTask(pic);
                        pic.setImageDrawable(null);
                    }
                }
                // The tag is set after the sameItem test, so the next bind of this view compares
                // against this item.
                pic.setTag(item);
                pic.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_VIDEO: // 视频
                // 设置文件图标
                if (pic.getTag() != null) {
                    OriginalityListItem tmp = (OriginalityListItem) pic.getTag();
                    if (tmp != null && tmp.getId().equals(item.getId())) {
                    }
                }
                // Video rows set no image here; they only record the item and the click listener.
                pic.setTag(item);
                pic.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_TXT: // 文本
                // 设置文件图标
                pic.setImageResource(R.mipmap.icon_document_text);
                break;
            case Constants.TYPE_DOCUMENT: // 其他文件
                // 设置其他文件类型的后缀图片图片
                pic.setTag(item);
                String fileUrl = item.getLocationAll();
                // The extension is the text after the last dot; no dot, or a dot at index 0, gives
                // an empty string and the generic icon. Example: a path ending in report.docx
                // gives docx and the Word icon.
                int pointIndex = fileUrl.lastIndexOf(".");
                String fileExtension = "";
                if (pointIndex > 0) {
                    fileExtension = fileUrl.substring(pointIndex + 1);
                }
                pic.setImageResource(getDocIcon(fileExtension));
                pic.setOnClickListener(mClickLis);
                break;
            default:
                break;
        }

        /***************************  显 示 复 选 框 ************************************/
        if (flag == 1) {
            CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.cb_search_selected);
            checkBox.setVisibility(View.VISIBLE);
            // The checked state is restored only when the map has entries.
            if (isSelected != null && isSelected.size() > 0)
                checkBox.setChecked(isSelected.get(position));
        }


        /***************************  显 示 标 题 ************************************/
        TextView title = (TextView) viewHolder.getView(R.id.tv_originality_item_title);
        title.setText(item.getName());


        /***************************  显 示 隐 私 ************************************/
        TextView status = (TextView) viewHolder.getView(R.id.tv_originality_item_public);
        status.setText(item.getSecretstate());

        /***************************  显 示 时 间 ************************************/
        TextView time = (TextView) viewHolder.getView(R.id.tv_originality_item_time);
        // On ParseException, the time is cleared for this row.
        try {
            time.setText(Util.getOriListShowTime(item.getCtime()));
        } catch (ParseException e) {
            e.printStackTrace();
            time.setText("");
        }
        return convertOriView;
    }

    /**
     * Maps the parsed type to one of five view types; any other value falls back to TYPE_DOCUMENT,
     * so the document branch handles all other files.
     */
    @Override
    public int getItemViewType(int position) {
        OriginalityListItem item = getItem(position);
        int type = Util.String2Int(item.getType());
        switch (type) {
            case Constants.TYPE_PIC:
                return Constants.TYPE_PIC;
            case Constants.TYPE_VIDEO:
                return Constants.TYPE_VIDEO;
            case Constants.TYPE_AUDIO:
                return Constants.TYPE_AUDIO;
            case Constants.TYPE_TXT:
                return Constants.TYPE_TXT;
            default:
                return Constants.TYPE_DOCUMENT;
        }
    }

    /**
     * Android requires every value from getItemViewType to lie between 0 and this count minus 1,
     * so the TYPE_ constants must stay below 7.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * 判断文档类型图标
     */
    private int getDocIcon(String extension) {
        int icon = R.mipmap.icon_document_other;
        if ("doc".equals(extension) || "docx".equals(extension)) {
            icon = R.mipmap.icon_document_word;
        } else if ("xls".equals(extension) || "xlsx".equals(extension)) {
            icon = R.mipmap.icon_document_excel;
        } else if ("ppt".equals(extension) || "pptx".equals(extension) || "pps".equals(extension)) {
            icon = R.mipmap.icon_document_ppt;
        } else if ("pdf".equals(extension)) {
            icon = R.mipmap.icon_document_pdf;
        } else if ("rar".equals(extension) || "zip".equals(extension) || "jar".equals(extension)) {
            icon = R.mipmap.icon_document_compress;
        } else if ("txt".equals(extension)) {
            icon = R.mipmap.icon_document_txt;
        } else if ("md5".equals(extension)) {
            icon = R.mipmap.icon_document_md5;
        }
        return icon;
    }

    /**
     * Player state that the audio branch compares rows against, through isPlay, getId, getMd5 and
     * getPlayUrl.
     */
    public interface Listener {
        boolean isPlay(); // 查看是否正在播放

        String getId();

        String getMd5();

        String getPlayUrl(); // 获取播放的路径

        String getTime();
    }
}
