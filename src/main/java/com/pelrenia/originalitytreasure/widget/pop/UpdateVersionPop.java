/*
 * A full-screen update prompt that lists one note per line of a message, with update and cancel
 * buttons. getInstance stores the activity in a static field shared by all instances, inflates the
 * layout and calls init to build the note rows and attach the click handler. show dims the
 * activity window and either shows the popup at once or retries once after 600 ms. A tap on update
 * closes the popup and then calls UpdateVersionOption.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.ui.MainAct;

public class UpdateVersionPop extends PopupWindow implements View.OnClickListener {
	/**
	 * Static, so every instance, and any pending retry in show, uses the activity from the most
	 * recent getInstance call.
	 */
	private static MainAct context;
	private LinearLayout reasonContainerLL;
	private UpdateVersionOption versionOption;

	private UpdateVersionPop(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public static UpdateVersionPop getInstance(MainAct activity,
			String message) {
		context = activity;
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.widget_update_version_pop, null);
		UpdateVersionPop updateVersionPop = new UpdateVersionPop(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		updateVersionPop.init(message);
		return updateVersionPop;
	}

	private void init(String message) {
		View contentView = getContentView();
		// Taps on the background reach onClick but fall to the default branch, so they neither
		// close the popup nor act.
		contentView.setOnClickListener(this);

		reasonContainerLL = (LinearLayout) contentView
				.findViewById(R.id.ll_update_version_reasons);
		initUpdateReasons(getUpdateVersions(message));

		TextView updateTV = (TextView) contentView
				.findViewById(R.id.tv_update_version_update);
		updateTV.setOnClickListener(this);

		TextView cancelTV = (TextView) contentView
				.findViewById(R.id.tv_update_version_cancel);
		cancelTV.setOnClickListener(this);
	}

	private String[] getUpdateVersions(String message) {
		// Each line becomes one row. For example, "Fix A\nFix B" gives two rows. Trailing newlines
		// add no rows, an empty string gives one empty row, and "A\n\nB" gives an empty middle
		// row.
		return message.split("\n");
	}

	private void initUpdateReasons(String[] messageItems) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < messageItems.length; ++i) {
			View view = inflater.inflate(R.layout.widget_update_version_reason,
					null);
			TextView updateContentTV = (TextView) view
					.findViewById(R.id.tv_update_version_reason);
			updateContentTV.setText(messageItems[i]);
			reasonContainerLL.addView(view);
		}
	}

	public void show() {
		// When the window is not active yet, showing is delayed by 600 ms. If it is still inactive
		// then, the popup is never shown and the dim is undone.
		if(context.getWindow().isActive()){
			showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0,
					0);
		}else{
			// 窗口尚未激活时延迟显示
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run(){
					if(context.getWindow().isActive()){
						showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0,
								0);
					}else{
						WindowManager.LayoutParams lp = context.getWindow()
								.getAttributes();
						lp.alpha = 1;
						context.getWindow().setAttributes(lp);
					}
				}
			}, 600);
		}
		
		// The dim is applied straight away, even when showing is deferred.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.4f;
		context.getWindow().setAttributes(lp);

		setOutsideTouchable(true);
		setFocusable(true);
		// 使更新生效
		update();
		// Registered again on each show, replacing the earlier listener; it lifts the dim whenever
		// the popup closes.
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
		switch (v.getId()) {
		case R.id.tv_update_version_update:
			// The popup closes before the callback runs. setUpdateVersionOption must have been
			// called before the update button is tapped.
			dismiss();
			versionOption.updateVersion();
			break;
		case R.id.tv_update_version_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setUpdateVersionOption(UpdateVersionOption option) {
		versionOption = option;
	}

	public interface UpdateVersionOption {
		public void updateVersion();
	}
}
