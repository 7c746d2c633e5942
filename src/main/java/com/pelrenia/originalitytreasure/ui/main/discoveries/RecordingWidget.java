/*
 * Inflates the recording layout into this LinearLayout and keeps references to its record area,
 * play area, play-control icon, time label and delete icon. Both constructors go through init,
 * which inflates, adds the view, and only then looks up the children, so every field is set once
 * construction ends.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

/**
 * Description:  录音组件
 */
public class RecordingWidget extends LinearLayout {

    private RelativeLayout recordRL;
    private TextView recordTV;
    private RelativeLayout playRL;
    private ImageView playControlIV;
    private TextView playTimeTV;
    private ImageView deleteIV;

    private enum State {
        START, RECORDING, SUCCESS, PLAYING
    }

    public RecordingWidget(Context context) {
        super(context);
        init(context);
    }

    public RecordingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null parent ignores the root's layout params from the XML, so addView
        // gives the inflated root LinearLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_recording, null);
        addView(view);
        initView(view);
    }

    /**
     * Each cast must match the view type declared in widget_recording; a mismatch throws
     * ClassCastException while the widget is being constructed.
     */
    private void initView(View view) {
        recordRL = (RelativeLayout) view.findViewById(R.id.rl_widget_recording_record);
        recordTV = (TextView) view.findViewById(R.id.tv_widget_recording_start);
        playRL = (RelativeLayout) view.findViewById(R.id.rl_widget_recording_play);
        playControlIV = (ImageView) view.findViewById(R.id.iv_widget_recording_play_control);
        playTimeTV = (TextView) view.findViewById(R.id.tv_widget_recording_time);
        deleteIV = (ImageView) view.findViewById(R.id.iv_widget_recording_delete);
    }

}
