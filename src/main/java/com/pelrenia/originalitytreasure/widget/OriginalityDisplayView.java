/*
 * A reusable card for one originality, built from a title, a body chosen by type, an optional top
 * section (date and open/private state) and an optional bottom section (tags). setOriginalType
 * must run first, because it replaces the body and, when isOriDetail is true, inflates or reveals
 * the top section. The body setters look their views up inside the current body, so each one works
 * only after the matching type was set. The date, opened and hide calls need the top section. The
 * tag listener needs setTags to have run, because setTags is what creates the bottom section. Both
 * sections are ViewStubs that are inflated once and only made visible on later calls.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

public class OriginalityDisplayView extends LinearLayout {

    private LayoutInflater mInflater;
    private View mDisplayView;
    private LinearLayout containerLL;
    /**
     * Holds the inflated stub contents. After inflate the ViewStub is gone from the hierarchy, so
     * this cached view is the only way back to it.
     */
    private View topStub;
    private View bottomStub;
    private TextView dateTV;
    private TextView openedTV;
    private TextView tagsTV;
    private RelativeLayout mDocLayout;
    private ImageLoader imageLoader;
    private ImageView audioImage, privateIV;
    private LinearLayout privateLayout;
    private LinearLayout mTagLayout;


    public OriginalityDisplayView(Context context) {
        super(context);
        init(context);
    }

    public OriginalityDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        mDisplayView = mInflater.inflate(R.layout.widget_originality_display, null);
        addView(mDisplayView);
        initViews();
    }

    private void initViews() {
        containerLL = (LinearLayout) findViewById(R.id.widget_originality_display_container);
    }

    /**
     * 设置原创类型 1.文档 2.图片 3.音频 4.视频 6.文字 必须首先调用
     */
    public void setOriginalType(int type, boolean isOriDetail) {
        setOriginalType(type, isOriDetail, "");
    }

    /**
     * Must be called before the other setters. Clears the previous body so the view can be reused;
     * suffix is the file extension and is read only for type 1. Types other than 1, 2, 3, 4 and 6
     * leave the body empty. mDocLayout and audioImage are assigned only for their own types and
     * otherwise keep earlier values.
     */
    public void setOriginalType(int type, boolean isOriDetail, String suffix) {
        // Clears the old body and any container listener left by setAudioOri, so a recycled card
        // does not keep a stale click target.
        containerLL.removeAllViews();
        containerLL.setOnClickListener(null);
        containerLL.setClickable(false);
        switch (type) {
            case Constants.TYPE_DOCUMENT:
                View view = mInflater.inflate(R.layout.widage_ori_display_doc, null);
                ImageView iconDocumentIV = (ImageView) view.findViewById(R.id.iv_originality_display_document);
                mDocLayout = (RelativeLayout) view.findViewById(R.id.rl_ori_detail_doc);
                // The match is exact and case-sensitive. For example "docx" gives the Word icon,
                // while "DOCX" or an empty suffix falls through to the generic icon.
                int drawableId = getDocIcon(suffix);
                iconDocumentIV.setImageResource(drawableId);
                containerLL.addView(view);
                break;
            case Constants.TYPE_PIC:
                containerLL.addView(mInflater.inflate(R.layout.widget_originality_display_image, null));
                break;
            case Constants.TYPE_AUDIO:
                View view1 = mInflater.inflate(R.layout.widget_originality_display_audio, null);
                audioImage = (ImageView) view1.findViewById(R.id.iv_originality_display_audio_play);
                containerLL.addView(view1);
                break;
            case Constants.TYPE_VIDEO:
                containerLL.addView(mInflater.inflate(R.layout.widget_originality_display_video, null));
                break;
            case Constants.TYPE_TXT:  //原创详情页特殊处理
                // The detail page uses a different text layout. setTextOri depends on the inflated
                // layout holding tv_originality_display_text.
                if (isOriDetail) {
                    containerLL.addView(mInflater.inflate(R.layout.widage_ori_dispay_text2, null));
                } else {
                    containerLL.addView(mInflater.inflate(R.layout.widget_originality_display_text, null));
                }
                break;
        }
        // With isOriDetail false nothing hides the top section, so a card that showed it earlier
        // keeps it visible.
        if (isOriDetail) {
            initTop();
        }
    }

    private void initTop() {
        // The first call inflates the stub. Later calls only make it visible again, since the
        // stub's id can no longer be found once it has been inflated.
        if (topStub == null) {
            ViewStub viewStub1 = (ViewStub) findViewById(R.id.widget_originality_display_stub_top);
            topStub = viewStub1.inflate();
        } else {
            topStub.setVisibility(VISIBLE);
        }
        dateTV = (TextView) topStub.findViewById(R.id.stub_ori_detail_date);
        openedTV = (TextView) topStub.findViewById(R.id.stub_ori_detail_opened);
        privateIV = (ImageView) topStub.findViewById(R.id.iv_stub_ori_detail_private);
        privateLayout = (LinearLayout) topStub.findViewById(R.id.ly_open_or_private);
    }

    private void initBottom() {
        if (bottomStub == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.widget_originality_display_stub_bottom);
            bottomStub = viewStub.inflate();
        } else {
            bottomStub.setVisibility(VISIBLE);
        }
        tagsTV = (TextView) bottomStub.findViewById(R.id.stub_ori_detail_tags);
        mTagLayout = (LinearLayout) bottomStub.findViewById(R.id.ly_ori_tag);
    }

    /**
     * 根据文带后缀获取文档类型 用于显示icon
     */
    private int getDocIcon(String suffix) {
        if ("doc".equals(suffix) || "docx".equals(suffix)) {
            return R.mipmap.icon_original_display_word;
        } else if ("xls".equals(suffix) || "xlsx".equals(suffix)) {
            return R.mipmap.icon_original_display_excel;
        } else if ("ppt".equals(suffix) || "pptx".equals(suffix) || "pps".equals(suffix)) {
            return R.mipmap.icon_original_display_ppt;
        } else if ("pdf".equals(suffix)) {
            return R.mipmap.icon_original_display_pdf;
        } else if ("rar".equals(suffix) || "zip".equals(suffix) || "jar".equals(suffix)) {
            return R.mipmap.icon_original_display_compress;
        } else return R.mipmap.icon_original_display_other;
    }


    //标题
    public void setTitleTV(CharSequence content) {
        // The title belongs to the outer layout, not the body, so it stays through setOriginalType
        // calls. It becomes visible only once a title or title listener is set.
        TextView titleTV = (TextView) findViewById(R.id.widget_originality_display_title);
        titleTV.setVisibility(VISIBLE);
        titleTV.setText(content);
    }

    public void setTitleClickListener(OnClickListener onClickListener) {
        TextView titleTV = (TextView) findViewById(R.id.widget_originality_display_title);
        titleTV.setVisibility(VISIBLE);
        titleTV.setOnClickListener(onClickListener);
    }

    public void setDateTV(CharSequence content) {
        dateTV.setText(content);
    }

    public void setOpenedTV(CharSequence content, OnClickListener onClickListener) {
        // A null listener hides the private icon and turns off clicks on the whole open/private
        // row. A non-null listener shows the icon and makes the row clickable again.
        if (onClickListener == null) {
            privateIV.setVisibility(GONE);
            privateLayout.setClickable(false);
        } else {
            privateIV.setVisibility(VISIBLE);
            privateLayout.setOnClickListener(onClickListener);
        }
        openedTV.setText(content);

    }

    public void setTextOri(CharSequence content) {
        TextView view = (TextView) containerLL.findViewById(R.id.tv_originality_display_text);
        view.setText(content);
    }

    public void setImageOri(String url, OnClickListener onClickListener) {
        ImageView view = (ImageView) containerLL.findViewById(R.id.iv_originality_display_image);
        // A null or empty url skips loading and leaves the placeholder from the layout, but the
        // listener is still attached.
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, view, DisplayImageOptionsUtil.imageOption);
        }
        view.setOnClickListener(onClickListener);
    }


    public void setAudioOri(CharSequence content, OnClickListener onClickListener) {
        TextView audioNameTV = (TextView) containerLL.findViewById(R.id.tv_originality_display_audio_name);
        audioNameTV.setText(content);
        // The listener goes on the whole container; setOriginalType clears it when the body
        // changes.
        containerLL.setOnClickListener(onClickListener);
    }

    public void setAudioImage(int id) {
        // Needs an audio body. Otherwise audioImage is null, or it still points at the play icon
        // from an earlier audio body.
        audioImage.setImageResource(id);
    }

    public void setVideoOri(String url, OnClickListener onClickListener) {
        ImageView view = (ImageView) containerLL.findViewById(R.id.iv_originality_display_video_thumbnail);
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, view, DisplayImageOptionsUtil.imageOption);
        }
        view.setOnClickListener(onClickListener);
    }

    public void setTags(String s) {
        // Each call inflates or re-shows the bottom section and refreshes tagsTV and mTagLayout.
        initBottom();
        tagsTV.setText(s);
    }

    public void setTagClickListener(OnClickListener onClickListener) {
        mTagLayout.setOnClickListener(onClickListener);
    }

    public void setDocLayoutListener(OnClickListener listener) {
        if (mDocLayout != null) {
            mDocLayout.setOnClickListener(listener);
        }
    }

    public void goneView() {
        // Needs the top section, so isOriDetail must have been true in an earlier setOriginalType
        // call.
        dateTV.setVisibility(GONE);
        openedTV.setVisibility(GONE);
    }

}
