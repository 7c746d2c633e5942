/*
 * A popup list menu shown at the top-right of a parent view, with an optional marker line on one
 * row. addAction and cleanAction change mActionItems and set mIsDirty. Each show then rebuilds the
 * ListView adapter from that list when the flag is set. The indexed show records that item's title
 * in currentTitle, and the row with the same title draws its marker. Tapping a row moves the
 * marker if one is active, reports the item and its position to the listener, and closes the
 * popup.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.ActionItem;
import com.pelrenia.originalitytreasure.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MenuPopView extends PopupWindow {
	protected final int LIST_PADDING = 10;
	/**
	 * Title of the marked row. While it is null no row shows a marker, and taps leave it null, so
	 * only the indexed show turns marking on.
	 */
	private CharSequence currentTitle;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private int mScreenWidth;// 屏幕宽度
	private int mScreenHeight;// 屏幕高度
	/**
	 * Set by addAction and cleanAction when the list changes; show reads it to decide whether to
	 * build a new adapter.
	 */
	private boolean mIsDirty;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemClickedListener onItemClickedListener;
	private ListView mListView;
	private Context mContext;
	private View convertview;

	public MenuPopView(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public MenuPopView(Context context, int width, int height) {
		mContext = context;
		// 设置可以获得焦点
		setFocusable(true);
		// 设置弹窗内可点击
		setTouchable(true);
		// 设置弹窗外可点击
		setOutsideTouchable(true);

		mScreenWidth = Util.getScreenWidth(context);
		mScreenHeight = Util.getScreenHeight(context);

		setWidth(width);
		setHeight(height);

		// A background drawable is needed for PopupWindow to close on outside touches and the back
		// key on older platform versions; an empty BitmapDrawable supplies one without drawing
		// anything.
		setBackgroundDrawable(new BitmapDrawable());

		convertview = LayoutInflater.from(mContext).inflate(
				R.layout.widget_menu_pop_menu, null);
		setContentView(convertview);

		initUI();
	}

	private void initUI() {
		mListView = (ListView) getContentView().findViewById(R.id.lv_pop_menu);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener the tap only closes the popup; the marker is not moved.
				if (onItemClickedListener != null) {
					// The tapped item's title becomes currentTitle, and invalidating the adapter
					// makes getView redraw every row's marker against it.
					if (currentTitle != null) {
						ActionItem actionItem = (ActionItem) parent
								.getItemAtPosition(position);
						currentTitle = actionItem.mTitle;
						BaseAdapter mAdapter = (BaseAdapter) mListView
								.getAdapter();
						mAdapter.notifyDataSetInvalidated();
					}
					onItemClickedListener
							.onItemClick(mActionItems.get(position), position);
				}
				// Runs for every tap, whether or not a listener is set.
				dismiss();
			}
		});
	}

	/**
	 * 显示菜单并标记当前选中项
	 *
	 * @param parent
	 * @param index 当前选中哪一项
	 */
	public void show(View parent, int index) {
		if (mIsDirty) {
			setAction();
		}
		// index must lie within mActionItems. For example, with three items, index 2 marks the
		// third row and an index of 3 throws.
		currentTitle = mActionItems.get(index).mTitle;
		// The dimension values are cast to int, dropping fractions. With TOP | RIGHT gravity, xOff
		// is measured in from the right edge and yOff down from the top.
		int xOff = (int) mContext.getResources().getDimension(
				R.dimen.pop_window_slide);
		int yOff = (int) mContext.getResources().getDimension(
				R.dimen.pop_window_height);

		// The adapter exists only after a show has run setAction, which happens once items were
		// added.
		BaseAdapter mAdapter = (BaseAdapter) mListView.getAdapter();
		mAdapter.notifyDataSetInvalidated();

		showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, xOff, yOff);
	}

	/**
	 * currentTitle is left as it is, so a marker set by an earlier indexed show or tap stays
	 * visible.
	 */
	public void show(View parent) {
		if (mIsDirty) {
			setAction();
		}

		int xoff = (int) mContext.getResources().getDimension(
				R.dimen.pop_window_slide);
		int yoff = (int) mContext.getResources().getDimension(
				R.dimen.pop_window_height);
		showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, xoff, yoff);
	}

	/**
	 * Each call installs a new adapter whose methods read mActionItems directly, so the count
	 * always matches the list.
	 */
	private void setAction() {
		mIsDirty = true;
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ActionItem item = mActionItems.get(position);

				// A new row is inflated for every position and convertView is not reused, so no
				// view state carries over from one row to another.
				View view = View.inflate(mContext,
						R.layout.item_widget_menu_pop_menu, null);
				View lineView = view
						.findViewById(R.id.view_item_widget_menu_pop_menu);
				// The marker is visible only where the titles are equal; if two items share a
				// title, both rows show it.
				if (currentTitle == null) {
					lineView.setVisibility(View.INVISIBLE);
				} else if (currentTitle.equals(item.mTitle)) {
					lineView.setVisibility(View.VISIBLE);
				} else {
					lineView.setVisibility(View.INVISIBLE);
				}

				ImageView iconIV = (ImageView) view
						.findViewById(R.id.iv_item_widget_menu_pop_menu);
				// Without a drawable the icon keeps whatever the layout gives it.
				if (item.mDrawable != null) {
					iconIV.setImageDrawable(item.mDrawable);
				}
				TextView titleTV = (TextView) view
						.findViewById(R.id.tv_item_widget_menu_pop_menu);
				titleTV.setText(item.mTitle);
				return view;
			}
		});
	}

	public void addAction(ActionItem actionItem) {
		// Null items are ignored; duplicates are added.
		if (actionItem != null) {
			mActionItems.add(actionItem);
			mIsDirty = true;
		}
	}

	public void cleanAction() {
		// Clearing an already empty list leaves the dirty flag untouched.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	public void setOnItemClickedListener(
			OnItemClickedListener onItemClickedListener) {
		this.onItemClickedListener = onItemClickedListener;
	}

	public interface OnItemClickedListener {
		void onItemClick(ActionItem actionItem, int index);
	}
}
