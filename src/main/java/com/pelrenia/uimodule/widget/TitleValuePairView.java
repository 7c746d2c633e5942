/*
 * A compound row that shows a title and a value, with an optional leading icon, a trailing click
 * icon and a bottom view. Both constructors inflate one layout into this LinearLayout and look up
 * its child views, so every setter can assume they exist. The click setters attach a listener to
 * the inflated child and reveal the click icon, and setStatus recolours the value and, for END,
 * disables clicking again.
 */
package com.pelrenia.uimodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.uimodule.R;

public class TitleValuePairView extends LinearLayout {

	private LayoutInflater mInflater;

	private View titleValuePairView;
	private ImageView clickIV;
	private TextView titleTV;
	private TextView valueTV;

	private View bottomView;	//线下边挂后面的

	private ImageView iconIV;

	public enum TitleValuePairStatus {
		COMPLETE, INCOMPLETE, END
	}

	public TitleValuePairView(Context context) {
		super(context);
		init(context);
	}

	public TitleValuePairView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout is inflated without a parent and then added as this view's only child, so the
	 * findViewById calls in initViews search that inflated tree.
	 */
	private void init(Context context) {
		this.mInflater = LayoutInflater.from(context);
		titleValuePairView = mInflater.inflate(R.layout.widget_title_value_pair,
				null);
		addView(titleValuePairView);
		initViews();
	}

	private void initViews() {
		iconIV = (ImageView) findViewById(R.id.widget_title_value_pair_icon);
		titleTV = (TextView) findViewById(R.id.widget_title_value_pair_title);
		valueTV = (TextView) findViewById(R.id.widget_title_value_pair_value);
		clickIV = (ImageView) findViewById(R.id.widget_title_value_pair_click);
		bottomView = findViewById(R.id.widget_title_value_pair_bottom);

		setBackgroundResource(R.drawable.widget_title_value_pair_bg);
	}

	/**
	 * COMPLETE and END use the same value colour, and only END also turns clicking off. A null
	 * status throws, because Java switches on an enum by calling ordinal().
	 */
	public void setStatus(TitleValuePairStatus status) {
		switch (status) {
		case COMPLETE:
			setValueColor(getResources().getColor(R.color.title_value_text_right));
			break;
		case INCOMPLETE:
			setValueColor(getResources().getColor(R.color.title_value_text_right_exe));
			break;
		case END:
			setValueColor(getResources().getColor(R.color.title_value_text_right));
			removeListener();
			break;
		default:
			break;
		}
	}

	/**
	 * Setting the title here does not change the value, the icon or the click state.
	 */
	public void setTitle(int titleResId) {
		setTitle(getResources().getString(titleResId));
	}

	public void setTitle(String title) {
		titleTV.setText(title);
	}

	public void setValue(int valueResId) {
		setValue(getResources().getString(valueResId));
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

	public void setTitleValue(int titleResId, CharSequence value) {
		titleTV.setText(getContext().getString(titleResId));
		valueTV.setText(value);
	}

	public void setTitleValue(int titleResId, int valueResId) {
		titleTV.setText(getContext().getString(titleResId));
		valueTV.setText(getContext().getString(valueResId));
	}

	public void setTitleValueClick(CharSequence title, CharSequence value,
			OnClickListener onClickListener) {
		titleTV.setText(title);
		valueTV.setText(value);
		setListener(onClickListener);
	}

	public void setTitleValueClick(int titleResId, CharSequence value,
			OnClickListener onClickListener) {
		titleTV.setText(getContext().getString(titleResId));
		valueTV.setText(value);
		setListener(onClickListener);
	}

	public void setTitleValueClick(int titleResId, int valueResId,
			OnClickListener onClickListener) {
		titleTV.setText(getContext().getString(titleResId));
		valueTV.setText(getContext().getString(valueResId));
		setListener(onClickListener);
	}

	public void setTitleClick(CharSequence title, OnClickListener onClickListener) {
		titleTV.setText(title);
		setListener(onClickListener);
	}

	public void setTitleClick(int titleResId, OnClickListener onClickListener) {
		// TextView resolves the resource id itself here, unlike the string overload above.
		titleTV.setText(titleResId);
		setListener(onClickListener);
	}

	/**
	 * The icon is shown only through this pair of methods, and no method here hides it again.
	 */
	public void setIconTitleClick(int iconResId, CharSequence title,
			OnClickListener onClickListener) {
		iconIV.setVisibility(View.VISIBLE);
		iconIV.setImageResource(iconResId);
		setTitleClick(title, onClickListener);
	}

	public void setIconTitleClick(int iconResId, int titleResId,
			OnClickListener onClickListener) {
		iconIV.setVisibility(View.VISIBLE);
		iconIV.setImageResource(iconResId);
		setTitleClick(titleResId, onClickListener);
	}

	public void setClickImage(int resourceId) {
		clickIV.setVisibility(View.VISIBLE);
		clickIV.setImageResource(resourceId);
	}

	/**
	 * The listener goes on the inflated child rather than on this view, so it covers the whole
	 * row, and the click icon is revealed to signal that the row can be tapped.
	 */
	private void setListener(OnClickListener onClickListener) {
		clickIV.setVisibility(View.VISIBLE);
		titleValuePairView.setOnClickListener(onClickListener);
	}

	/**
	 * INVISIBLE keeps the icon's space, so the value text does not shift. The listener stays
	 * attached, but the child stops being clickable until setOnClickListener is called on it
	 * again, which setListener does.
	 */
	private void removeListener() {
		if (clickIV.getVisibility() == View.VISIBLE)
			clickIV.setVisibility(View.INVISIBLE);
		titleValuePairView.setClickable(false);
	}
	
	/**
	 * This only ever shows the bottom view, and no method here hides it again.
	 */
	public void isBottom(){
		bottomView.setVisibility(View.VISIBLE);
	}
}
