/*
 * A bottom tip popup with a name, a body text and a confirm button that closes it. The constructor
 * inflates the layout, initUI finds the views, and setView fills them from string resource ids.
 * That order matters because setView writes into views that initUI looks up. show dims the
 * activity window to 0.4 alpha and shows the popup at the bottom of the decor view; the dismiss
 * listener restores full opacity.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;

public class ServiceTipsPopView extends PopupWindow {

	private Activity mContext;
	private View convertview;
	private Window mWindow;
	private TextView nameTv;
	private TextView contentTv;
	private TextView confirmTv;

	/**
	 * name and content are string resource ids, which go to TextView.setText(int).
	 */
	public ServiceTipsPopView(Activity context, Window window, int name,
			int content) {
		this(context, window, name, content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	public ServiceTipsPopView(Activity context, Window window, int name,
			int content, int width, int height) {
		mContext = context;
		mWindow = window;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(width);
		setHeight(height);

		// Restores full opacity however the popup is closed.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mWindow.getAttributes();
				lp.alpha = 1.0f;
				mWindow.setAttributes(lp);
			}
		});

		convertview = LayoutInflater.from(mContext).inflate(
				R.layout.popup_patent_tips, null);
		setContentView(convertview);
		initUI();
		setView(name, content);
	}

	private void initUI() {
		nameTv = (TextView) convertview
				.findViewById(R.id.tv_patent_service_name);
		contentTv = (TextView) convertview
				.findViewById(R.id.tv_patent_service_content);
		confirmTv = (TextView) convertview.findViewById(R.id.tv_patent_yes);

		confirmTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// The confirm button only closes the popup; the dismiss listener then restores the
				// window.
				dismiss();
			}
		});
	}

	public void show() {
		// A transparent background lets outside touches close the popup without drawing any color.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.alpha = 0.4f;
		mWindow.setAttributes(lp);
		update();
		// The anchor is the activity's own decor view, so callers do not pass a parent view.
		showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * Can be called again after construction to change the texts; both ids must name existing
	 * string resources.
	 */
	public void setView(int name, int content) {
		nameTv.setText(name);
		contentTv.setText(content);
	}
}
