/*
 * Recorded-audio control strip that inflates view_sound_recording_play into itself and exposes its
 * time label and play, upload and cancel images through getters. Every constructor runs the same
 * init, so views built in code and from XML are equivalent. A touch listener on the strip returns
 * true, so taps that reach it stop there.
 */
package com.pelrenia.originalitytreasure.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

public class SoundRecordingPlayView extends LinearLayout {

    private TextView mTime;
    private ImageView mPlay, mUpload, mCancel;

    public SoundRecordingPlayView(Context context) {
        super(context);
        init();
    }

    public SoundRecordingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The three-argument LinearLayout constructor needs API level 11 or later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SoundRecordingPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sound_recording_play, this);

        mTime = (TextView) findViewById(R.id.tv_time);
        mPlay = (ImageView) findViewById(R.id.iv_play);
        // The upload getter returns the iv_submit image.
        mUpload = (ImageView) findViewById(R.id.iv_submit);
        mCancel = (ImageView) findViewById(R.id.iv_cancel);
        // consume touches so they don't reach views underneath
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps on child views with their own click handlers are dispatched to those
                // children before this listener sees them.
                return true;
            }
        });
    }

    public TextView getTimeView() {
        return mTime;
    }

    /**
     * Returned as a plain View, so callers needing image methods must cast.
     */
    public View getPlay() {
        return mPlay;
    }

    public ImageView getUploadView() {
        return mUpload;
    }

    public ImageView getCancelView() {
        return mCancel;
    }
}
