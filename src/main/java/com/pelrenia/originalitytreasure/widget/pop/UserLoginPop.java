/*
 * A full-screen login prompt whose title is a string resource formatted with the option text, with
 * two buttons that both just close it. getInstance keeps the activity in a static field, inflates
 * the layout and calls init to set the title and click handlers. show follows the same
 * dim-then-show sequence, with a single 600 ms retry. Closing the popup restores the window's
 * opacity.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.ui.MainAct;

public class UserLoginPop extends PopupWindow implements View.OnClickListener {
	/**
	 * Static and shared by every instance; each getInstance call replaces it, and show, the retry
	 * and getTitle all read it.
	 */
	private static Activity context;

	private UserLoginPop(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public static UserLoginPop getInstance(MainAct activity,
			String option) {
		context = activity;
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.widget_user_login_pop, null);
		UserLoginPop userLoginPop = new UserLoginPop(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		userLoginPop.init(option);
		return userLoginPop;
	}

	private void init(String option) {
		View contentView = getContentView();
		// Background taps go to onClick and hit the default branch, so they are ignored.
		contentView.setOnClickListener(this);
		TextView titleTV = (TextView) contentView
				.findViewById(R.id.tv_widget_user_login_title);
		titleTV.setText(getTitle(option));

		TextView updateTV = (TextView) contentView
				.findViewById(R.id.tv_update_version_update);
		updateTV.setOnClickListener(this);

		TextView cancelTV = (TextView) contentView
				.findViewById(R.id.tv_update_version_cancel);
		cancelTV.setOnClickListener(this);
	}

	private String getTitle(String option){
		// The resource text is used as a String.format pattern, and option fills its first
		// placeholder. If the pattern has no placeholder, option is silently dropped.
		String format = context.getString(R.string.widget_user_login_title);
		return String.format(format, option);
	}

	/**
	 * Shows at once if the window is active. Otherwise it retries once after 600 ms and, if the
	 * window is still inactive, gives up and lifts the dim again. Call this on the main
	 * thread, where the Handler gets its looper.
	 */
	public void show() {
		if (context.getWindow().isActive()) {
			showAtLocation(context.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		} else {
			// 窗口尚未激活时延迟显示
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (context.getWindow().isActive()) {
						showAtLocation(context.getWindow()
								.getDecorView(), Gravity.BOTTOM, 0, 0);
					} else {
						WindowManager.LayoutParams lp = context.getWindow()
								.getAttributes();
						lp.alpha = 1;
						context.getWindow().setAttributes(lp);
					}
				}
			}, 600);
		}

		// The window is dimmed even when showing is deferred; the retry restores alpha 1 if it
		// gives up.
		WindowManager.LayoutParams lp = context.getWindow()
				.getAttributes();
		lp.alpha = 0.4f;
		context.getWindow().setAttributes(lp);

		setOutsideTouchable(true);
		setFocusable(true);
		// 使更新生效
		update();
		// The listener is replaced on each show and always restores alpha 1 once the popup closes.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1;
				context.getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Both buttons only close the popup, and no callback is made; any other view id is
		// ignored.
		switch (v.getId()) {
		case R.id.tv_update_version_update:
			dismiss();
			break;
		case R.id.tv_update_version_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
