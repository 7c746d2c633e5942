/*
 * Placeholder that shows one of four states in place of a content area: loading, empty, load
 * error, or hidden once data is shown. setStatus swaps the background image, spinner and hint
 * text, and shows or hides the views registered through setHidenOtherView opposite to itself. A
 * tap reaches the OnTapListener except while loading. Detaching clears the listener, the
 * registered views and the status and removes the children; attaching again rebuilds them.
 */
package com.pelrenia.originalitytreasure.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;

/**
 * DefaultView
 * <br> 可以通過樣式視圖
 * <br> 數據爲空
 * <br> 數據加載中
 * <br> 加載數據錯誤
 * <br/>
 */
public class DefaultView extends LinearLayout {


    private ImageView mBg;
    private TextView mHint;
    private ProgressBar mLoading;

    /**
     * Views kept hidden while this placeholder is showing and made visible once data is shown.
     */
    private View[] mHidVs;
    /**
     * Starts as nodata, matching the state init applies.
     */
    private Status mStu = Status.nodata;
    private OnTapListener mLis;


    public DefaultView(Context context) {
        super(context);
        init();
    }

    public DefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DefaultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as parent, so the layout's children are attached directly to this
        // view.
        inflater.inflate(R.layout.widage_default, this);
        mLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mBg = (ImageView) findViewById(R.id.iv_bg);
        mHint = (TextView)findViewById(R.id.tv_hint);
        findViewById(R.id.ly_defult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Taps while the status is loading are ignored, as are taps with no listener set.
                if(mStu != Status.loading && mLis !=null)
                    mLis.onTapAction();
            }
        });
        setStatus(Status.nodata);
    }

    public void setListener(OnTapListener lis){
        mLis = lis;
    }

    public void setStatus(Status status){
        // Does nothing, not even record the status, if any of the three child views was not found.
        if(mBg != null && mLoading != null && mHint != null){
            mStu = status;
            switch(status){
                case loading:
                    mBg.setVisibility(View.VISIBLE);
                    mBg.setImageResource(R.mipmap.bg_loading_data);
                    mLoading.setVisibility(View.VISIBLE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText(R.string.widage_loading_data);
                    setVisibility(View.VISIBLE);
                    if(mHidVs != null){
                        for(View v : mHidVs)
                            v.setVisibility(View.GONE);
                    }
                    break;
                case showData:
                    setVisibility(View.GONE);
                    if(mHidVs != null){
                        for(View v : mHidVs)
                            v.setVisibility(View.VISIBLE);
                    }
                    break;
                case nodata:
                    if(mHidVs != null){
                        for(View v : mHidVs)
                            v.setVisibility(View.GONE);
                    }
                    setVisibility(View.VISIBLE);
                    mBg.setVisibility(View.VISIBLE);
                    mBg.setImageResource(R.mipmap.bg_empty);
                    mLoading.setVisibility(View.GONE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText(R.string.widage_data_empty);
                    break;
                // The error case changes only the image, spinner and hint; this view's own
                // visibility and the registered views keep whatever the previous state set, e.g.
                // loading then error leaves the placeholder visible and the other views gone.
                case error:
                    mBg.setVisibility(View.VISIBLE);
                    mBg.setImageResource(R.mipmap.bg_loading_data_failure);
                    mLoading.setVisibility(View.GONE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText(R.string.widage_loading_failure);
                    break;

            }
        }
    }

    public Status getStatus(){
        return mStu;
    }

    /**
     * Replaces any earlier set; the new views are only updated on the next setStatus call.
     */
    public void setHidenOtherView(View...v){
        mHidVs = v;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children are removed on detach, so a view attached again has none and rebuilds, which
        // also resets the status to nodata.
        if(getChildCount() == 0)
            init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach getStatus returns null until the view is attached again, and the views
        // passed to setHidenOtherView stay gone and must be registered again.
        mLis = null;
        if(mHidVs != null){
            for(View v : mHidVs)
                v.setVisibility(View.GONE);
        }
        mHidVs = null;
        mStu = null;
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public interface OnTapListener{
        void onTapAction();
    }

    public enum Status{
        loading,
        showData,
        nodata,
        error
    }
}
