/*
 * A dropdown menu built on PopupWindow that shows two text entries from the title_popup layout.
 * Tapping either entry dismisses the popup and opens a screen: FoldersAct for the folder entry,
 * MyOriginalityAct for the multi-select entry. The screen size is read once in the constructor,
 * and show() uses it to place the popup near the right edge, just below the anchor view.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.ui.folder.FoldersAct;
import com.pelrenia.originalitytreasure.ui.main.MyOriginalityAct;
import com.pelrenia.originalitytreasure.util.Util;

public class TitlePopup extends PopupWindow {

	private Context mContext;

	protected final int LIST_PADDING = 22;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private int mScreenWidth, mScreenHeight;
	private int popupGravity = Gravity.NO_GRAVITY;
	private TextView folderView;
	private TextView selectView;
	private View convertview;

	public TitlePopup(Context context) {
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * This listener is bound to both entries in initUI, and setClickListener binds its replacement
	 * to both entries as well.
	 */
	public OnClickListener clickListener;

	// 构造函数
	public TitlePopup(Context context, int width, int height) {

		this.mContext = context;

		// 设置可以获取焦点
		this.setFocusable(true);
		// 设置弹出框可以触摸
		this.setTouchable(true);
		// 设置点击弹出框以外的区域事件可以消失
		this.setOutsideTouchable(true);

		mScreenWidth = Util.getScreenWidth(mContext);
		mScreenHeight = Util.getScreenHeight(mContext);

		setWidth(width);
		setHeight(height);

		// The popup is given a background drawable so that touches outside it and the back key can
		// dismiss it; older platform versions require one for this.
		setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout is inflated with no parent, so the root's layout params from XML are dropped
		// and the size set above applies.
		convertview = inflater.inflate(R.layout.title_popup, null);
		setContentView(convertview);

		initUI();
	}

	private void initUI() {

		folderView = (TextView) convertview.findViewById(R.id.tv_folder_main);
		selectView = (TextView) convertview.findViewById(R.id.tv_multi_select);

		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The popup is dismissed before the switch, so any tap closes it, even one whose
				// id matches neither case.
				TitlePopup.this.dismiss();

				switch (v.getId()) {

				case R.id.tv_folder_main:
					mContext.startActivity(FoldersAct
							.newIntent(mContext));
					break;
				case R.id.tv_multi_select:
					mContext.startActivity(MyOriginalityAct
							.newIntent(mContext));
					break;
				}

			}
		};

		folderView.setOnClickListener(clickListener);
		selectView.setOnClickListener(clickListener);
	}

	public void show(View view) {
		// The anchor's screen position is stored in mRect; only its bottom edge is used.
		view.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
				mLocation[1] + view.getHeight());

		// With NO_GRAVITY the offsets are measured from the top-left. For a 1080 px wide screen
		// and a 100 px wide anchor, x = 1080 - 193 = 887, and y sits 10 px above the anchor's
		// bottom edge.
		this.showAtLocation(view, popupGravity, mScreenWidth
				- (int) (view.getWidth() * 1.93), mRect.bottom - 10);

	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * A replacement listener takes over from the default one, so it must dismiss the popup and
	 * navigate itself if that is still wanted.
	 */
	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
		folderView.setOnClickListener(clickListener);
		selectView.setOnClickListener(clickListener);
	}

}
