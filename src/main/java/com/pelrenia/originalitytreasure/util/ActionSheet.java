/*
 * Full-screen popup that dims the host window and shows a column of text buttons at the bottom; a
 * press outside the button panel closes it. getInstance inflates the layout and wires the touch
 * handling, setItems builds the buttons and sizes the panel, and show or showWithNoCover displays
 * it. A button click dismisses the sheet first and then tells the listener which index was picked.
 * The dismiss override acts only on its first call.
 */
package com.pelrenia.originalitytreasure.util;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.uimodule.util.DensityUtil;

public class ActionSheet extends PopupWindow {
	private View contentView;
	private IListener listener;
	private Activity context;
	private View layoutContent;
	/**
	 * Once true, further dismiss calls return at once; nothing in this class sets it back to
	 * false.
	 */
	private boolean isDismissed = false;
	/**
	 * When non-null, button labels come from these strings instead of the resource ids.
	 */
	private String[] texts;

	public interface IListener {
		void onItemClicked(int index, int btnTextRes);
	}

	private ActionSheet(View contentView, int w, int h, boolean focusable) {
		super(contentView, w, h, focusable);
	}

	public static ActionSheet getInstance(Activity context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.friends_action_sheet, null);
		final ActionSheet actionSheet = new ActionSheet(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		actionSheet.contentView = contentView;
		actionSheet.context = context;
		actionSheet.layoutContent = contentView.findViewById(R.id.ly_content);
		// The root view fills the screen, so a press that reaches it closes the sheet; returning
		// true consumes the rest of the gesture.
		actionSheet.contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					actionSheet.dismiss();
				}
				return true;
			}
		});
		// The panel consumes its own touches, so presses on its background never reach the root
		// listener and do not close the sheet.
		actionSheet.layoutContent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				return true;
			}
		});
		return actionSheet;
	}

	public void show() {
		// If the window is not yet active the show is retried once after 600 ms; if it is still
		// inactive then, the dimming set below is undone instead.
		if (context.getWindow().isActive()) {
			showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (context.getWindow().isActive()) {
						showAtLocation(context.getWindow().getDecorView(),
								Gravity.BOTTOM, 0, 0);
					} else {
						LayoutParams lp = context.getWindow().getAttributes();
						lp.alpha = 1.0f;
						context.getWindow().setAttributes(lp);
					}
				}
			}, 600);
		}
		LayoutParams lp = context.getWindow().getAttributes();
		// The host window is dimmed to 40% opacity at once, and the dismiss listener set below
		// restores full opacity.
		lp.alpha = 0.4f;
		context.getWindow().setAttributes(lp);
		
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1.0f;
				context.getWindow().setAttributes(lp);
			}
		});
	}
	
	public void showWithNoCover() {
		if (context.getWindow().isActive()) {
			showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (context.getWindow().isActive()) {
						showAtLocation(context.getWindow().getDecorView(),
								Gravity.BOTTOM, 0, 0);
					}
				}
			}, 600);
		}
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
	}

	public void setItems(int... btnTextRes) {
		// Passing -1 as both indexes turns off highlighting and the size override, since those
		// checks need an index of 0 or more.
		setItems(btnTextRes, -1, 0, -1, 0);
	}

	/** Buttons with these texts; the listener hears the index and 0 for the text resource. */
	public void setItems(String... items) {
		texts = items;
		setItems(new int[items.length]);
	}

	public void setItems(int[] btnTextRes, int lightIndex, int lightColorRes,
			int textSizeIndex, int textSize) {
		LinearLayout layoutBtn = (LinearLayout) contentView
				.findViewById(R.id.ly_btn);
		int btnNum = btnTextRes.length;
		int heightBtn = DensityUtil.dip2px(context, 40);
		int heightTopBottom1 = DensityUtil.dip2px(context, 1);
		int heightTopBottom2 = DensityUtil.dip2px(context, 10);
		for (int i = 0; i < btnNum; i++) {
			final int index = i;
			final int btnTextResTmp = btnTextRes[i];
			TextView btn = new TextView(context);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); 
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(context.getResources().getColor(R.color.originality_list_item_time));
			btn.setPadding(82, 0, 82, 0);
			btn.setEllipsize(TextUtils.TruncateAt.END); 
			btn.setBackgroundColor(0xffffffff);
			// View.setAlpha exists only from API 11, hence the version check.
			if(Build.VERSION.SDK_INT > 10){
				btn.setAlpha(0.9f);
			}
			if (lightIndex >= 0 && lightIndex == i) {
				btn.setTextColor(context.getResources().getColor(lightColorRes));
			}
			if (textSizeIndex >= 0 && textSizeIndex == i) {
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); 
			}
			if (texts != null) {
				btn.setText(texts[i]);
			} else {
				btn.setText(btnTextRes[i]);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, heightBtn);
			// The first button gets no top margin, middle ones a 1 dp gap and the last one a 10 dp
			// gap; a single button counts as last.
			if(i == btnNum - 1){
				lp.topMargin = heightTopBottom2;
			}else if(i > 0){
				lp.topMargin = heightTopBottom1;
			}
			btn.setLayoutParams(lp);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					dismiss();
					if (listener != null) {
						listener.onItemClicked(index, btnTextResTmp);
					}
				}
			});
			layoutBtn.addView(btn);
		}
		// Height mirrors those margins: n buttons of 40 dp plus max(n-2, 0) gaps of 1 dp plus one
		// 10 dp gap, so 3 buttons give 120 + 1 + 10 = 131 dp and 1 button gives 40 + 0 + 10 = 50
		// dp, each part converted to pixels separately.
		int actionSheetHeight = btnTextRes.length * heightBtn
				+ Math.max(btnTextRes.length - 2, 0) * heightTopBottom1 + heightTopBottom2;
		LinearLayout.LayoutParams lptmp = (LinearLayout.LayoutParams) layoutBtn.getLayoutParams();
		// The button container's margins and the panel's padding are added so the panel height
		// fits its content.
		actionSheetHeight += lptmp.topMargin + lptmp.bottomMargin;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutContent
				.getLayoutParams();
		lp.height = layoutContent.getPaddingTop() + actionSheetHeight
				+ layoutContent.getPaddingBottom();
		layoutContent.setLayoutParams(lp);
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		if(!isDismissed){
			isDismissed = true;
			layoutContent.setVisibility(View.INVISIBLE);
			superDismiss();
		}
	}
	
	/**
	 * Closes the popup directly, skipping the isDismissed guard and the panel hiding.
	 */
	public void superDismiss() {
		super.dismiss();
	}
	
}
