/*
 * Lists locally cached originality items and binds each row by its type. Picture and video rows
 * load a thumbnail from the item's local file, and audio rows show a playing animation and time
 * when the Listener reports that item as playing. Text and other rows show fixed backgrounds.
 * Thumbnails and the audio block carry the item as their tag and share one click listener, so the
 * caller's handler reads the OriginLocalCache from the clicked view. The Listener is queried on
 * every bind, so playback progress appears only when the caller refreshes the list.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Constants.Directorys;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NoCertListAdapter extends SimpleBaseAdapter<OriginLocalCache> {

    private List<OriginLocalCache> oriList = new ArrayList<OriginLocalCache>();

    private View.OnClickListener mClickLis;

    /**
     * Supplies playback state; while it is null, no audio row animates.
     */
    private Listener mLis;

    public NoCertListAdapter(Context mContext) {
        super(mContext);

    }

    public void setClickListener(
            View.OnClickListener lis) {
        this.mClickLis = lis;
    }

    public void setListener(Listener il) {
        this.mLis = il;
    }

    @Override
    public int getItemResource(int itemType) {
        // Receives the value from getItemViewType, so pictures, text and documents all use the
        // custom layout, which must therefore contain iv_pic.
        switch (itemType) {
            case Constants.TYPE_AUDIO: // 音频
                return R.layout.adp_originality_list_audio2_new;
            case Constants.TYPE_VIDEO: // 视频
                return R.layout.adp_originality_list_video2_new;
            default:
                return R.layout.adp_originality_list_custom_new;
        }
    }

    @Override
    public int getItemViewType(int position) {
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
    public int getViewTypeCount() {
        // Android list views need every value from getItemViewType to be below this count, so the
        // type constants must lie between 0 and 6.
        return 7;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        OriginLocalCache origin = getItem(position);
        // Resolved once up front; the picture and video branches treat null as no local file.
        String path = Util.getLocalUrl2(origin.getLocalPath());
        TextView tvTitle = holder.getView(R.id.tv_orininality_title);
        tvTitle.setText(origin.getTitle());
        TextView tvTime = holder.getView(R.id.tv_time);
        try {
            // The stored time goes through Util.getStrTime before formatting; a parse failure
            // clears the text.
            tvTime.setText(Util.getOriListShowTime(Util.getStrTime(origin.getTime())));
        } catch (ParseException e1) {
            e1.printStackTrace();
            tvTime.setText("");
        }

        switch (Util.String2Int(origin.getType())) {
            case Constants.TYPE_PIC: // 图片
                ImageView picThumb = holder.getView(R.id.iv_pic);
                boolean sameItem = false;
                // A thumbnail already tagged with an item of the same id skips reloading, so
                // rebinding an unchanged row does not restart the image load. A recycled row
                // tagged with another item loads again.
                if (picThumb.getTag() != null) {
                    OriginLocalCache pt = (OriginLocalCache) picThumb.getTag();
                    if (pt != null && pt.getId() == origin.getId()) {
                        sameItem = true;
                    } else {
                        sameItem = false;
                    }
                }
                if (!sameItem) {
                    if (path != null) {
                        ImageLoader.getInstance().displayImage("file://" + path, picThumb, DisplayImageOptionsUtil
                                .picRoundCornerOptions);
                    } else {
                        picThumb.setImageResource(R.drawable.bg_picture);
                    }
                }
                picThumb.setTag(origin);
                picThumb.setOnClickListener(mClickLis);

                break;
            case Constants.TYPE_AUDIO: // 音频
                View lyAudio = holder.getView(R.id.ly_audio);
                ImageView icon = holder.getView(R.id.iv_audio_icon);
                ImageView iconAnim = holder.getView(R.id.iv_audio_icon_anim);
                TextView time = holder.getView(R.id.tv_audio_time);

                // Animation needs a listener, active playback and a matching id, with the id
                // compared as text. It also needs either the raw local path to equal the
                // listener's md5 or the file found under that path to equal the play url.
                if ((mLis != null) && mLis.isPlay() && String.valueOf(origin.getId()).equals(mLis.getId())) {
                    if ((!TextUtils.isEmpty(origin.getLocalPath()) && origin.getLocalPath().equals(mLis.getMd5()))
                            || (!TextUtils.isEmpty(getFilePath(origin.getLocalPath())) && getFilePath(origin
                            .getLocalPath()).equals(mLis.getPlayUrl()))) {
                        iconAnim.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.INVISIBLE);
                        // The cast needs iv_audio_icon_anim's background to be an
                        // AnimationDrawable. The isRunning check stops a rebind from restarting a
                        // running animation.
                        AnimationDrawable anim = (AnimationDrawable) iconAnim.getBackground();
                        if (!anim.isRunning()) {
                            anim.start();
                        }
                        String timeStr = mLis.getTime();
                        if (TextUtils.isEmpty(timeStr)) {
                            timeStr = "00:00:00";
                        }
                        // Drops the hour part, e.g. "00:01:25" becomes "01:25"; an empty time
                        // falls back to "00:00".
                        time.setText(timeStr.substring(3));
                    } else {
                        iconAnim.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                    }
                } else {
                    iconAnim.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                }

                lyAudio.setTag(origin);
                lyAudio.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_VIDEO: // 视频
                ImageView videoThumb = holder.getView(R.id.iv_pic);
                boolean sameItem2 = false;
                if (videoThumb.getTag() != null) {
                    OriginLocalCache pt = (OriginLocalCache) videoThumb.getTag();
                    if (pt != null && pt.getId() == origin.getId()) {
                        sameItem2 = true;
                    } else {
                        sameItem2 = false;
                    }
                }
                if (!sameItem2) {
                    if (path != null) {
                        // Builds a frame from the video and saves it as a timestamp-named png
                        // under the temp directory, creating that directory first if it is
                        // missing. The saved file is then displayed; a failed save shows nothing
                        // new.
                        Bitmap bmp = Util.getVideoThumbnail(path, 1);
                        if (bmp != null) {
                            if (!new File(Directorys.TEMP).exists()) {
                                Constants.makeDirectoryIngoreMedia(Directorys.TEMP);
                            }
                            String file = Directorys.TEMP + DateUtil.getTime() + ".png";
                            if (Util.saveMyBitmap(file, bmp)) {
                                ImageLoader.getInstance().displayImage("file://" + file, videoThumb, DisplayImageOptionsUtil
                                        .picRoundCornerOptions);
                            }
                            // The bitmap is recycled once written, since ImageLoader reads the
                            // saved file, not this object.
                            bmp.recycle();
                        }
                    }
                }
                videoThumb.setTag(origin);
                videoThumb.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_TXT: //文本
                ImageView thumbTxt = holder.getView(R.id.iv_pic);
                thumbTxt.setImageResource(R.drawable.bg_thumb_txt);
                break;
            default:
                ImageView thumbBg = holder.getView(R.id.iv_pic);
                thumbBg.setImageResource(R.drawable.bg_thumb_folder);
                break;
        }

        TextView time = holder.getView(R.id.tv_time);
        try {
            // Writes tv_time again from the raw time; if this parse fails, the text from the
            // earlier call stays.
            time.setText(Util.getOriListShowTime(origin.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public String getFilePath(String md5) {
        // Treats the md5 as a directory name under the local directory and returns the first
        // regular file listed, in listFiles order, which is unspecified. A missing directory, or
        // one with no files, gives null.
        File f = new File(Directorys.LOCAL + md5);
        if (f.exists()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    return files[i].getAbsolutePath();
                }
            }
        }
        return null;
    }

    public void loadImage() {
        Constants.getOssInfo();
    }

    /**
     * Reports the caller's current playback. getId is matched against the item id as text, getMd5
     * against its local path, and getPlayUrl against the file getFilePath finds. getTime is
     * expected as hh:mm:ss.
     */
    public interface Listener {

        public boolean isPlay();

        public String getId();

        public String getPlayUrl();

        public String getMd5();

        public String getTime();

    }

}
