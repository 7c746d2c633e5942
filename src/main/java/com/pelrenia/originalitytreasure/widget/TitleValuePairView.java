/*
 * A settings-style row that wraps an inflated layout holding a title, a value, a clickable arrow
 * icon and a bottom divider. Callers set the texts and can attach a click handler to the whole
 * row. setStatus colours the value by completion state, and the END state also turns clicking off.
 * The row's background is set once, when the views are looked up.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

public class TitleValuePairView extends LinearLayout {
    private LayoutInflater mInflater;
    private View titileValuePairView;
    private TextView titleTV;
    private TextView valueTV;
    private ImageView clickIV;
    private View bottomView;

    public enum TitleValuePairStatus {
        COMPLETE, UNCOMPLETE, END
    }

    public TitleValuePairView(Context context) {
        super(context);
        init(context);
    }

    public TitleValuePairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context c) {
        mInflater = LayoutInflater.from(c);
        // The row is inflated with no parent and then added, so its XML root layout params are
        // replaced by the LinearLayout defaults.
        titileValuePairView = mInflater.inflate(R.layout.widget_title_value_pair, null);
        addView(titileValuePairView);
        initViews();
    }

    private void initViews() {
        // These lookups go through this view, so they only find the children once addView has run.
        titleTV = (TextView) findViewById(R.id.widget_title_value_pair_title);
        valueTV = (TextView) findViewById(R.id.widget_title_value_pair_value);
        clickIV = (ImageView) findViewById(R.id.widget_title_value_pair_click);
        bottomView = findViewById(R.id.widget_title_value_pair_bottom);
        this.setBackgroundResource(R.drawable.widget_title_value_pair_bg);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    /**
     * END and COMPLETE use the same colour, but END also disables the row. Passing null throws a
     * NullPointerException when the switch reads the enum.
     */
    public void setStatus(TitleValuePairStatus tvps) {
        switch (tvps) {
            case END:
                setValueColor(getResources().getColor(R.color.title_value_text_right));
                removeListener();
                break;

            case COMPLETE:
                setValueColor(getResources().getColor(R.color.title_value_text_right));
                break;
            case UNCOMPLETE:
                setValueColor(getResources().getColor(R.color.title_value_text_right_exe));
                break;
            default:
                break;
        }
    }

    public void setValue(String value) {
        valueTV.setText(value);
    }

    private void setValueColor(int color) {
        valueTV.setTextColor(color);
    }

    public void setTitleValue(CharSequence title, CharSequence value) {
        titleTV.setText(title);
        valueTV.setText(value);
    }

    /**
     * Unlike setTitleClick, this attaches the handler but leaves the arrow icon hidden or shown as
     * it was.
     */
    public void setTitleValueClick(CharSequence title, CharSequence value, OnClickListener onclick) {
        titleTV.setText(title);
        valueTV.setText(value);
        titileValuePairView.setOnClickListener(onclick);
    }

    public void setTitleClick(CharSequence title, OnClickListener onclick) {
        titleTV.setText(title);
        setListener(onclick);
    }

    private void setListener(OnClickListener onclick) {
        clickIV.setVisibility(View.VISIBLE);
        titileValuePairView.setOnClickListener(onclick);
    }

    /**
     * INVISIBLE hides the icon but keeps its space in the layout. The listener stays attached, and
     * a later setOnClickListener call would make the row clickable again.
     */
    private void removeListener() {
        if (clickIV.getVisibility() == View.VISIBLE) {
            clickIV.setVisibility(View.INVISIBLE);
        }
        titileValuePairView.setClickable(false);
    }

    /**
     * Nothing in this class hides the divider again, so the call cannot be undone.
     */
    public void isBottom() {
        bottomView.setVisibility(View.VISIBLE);
    }
}
