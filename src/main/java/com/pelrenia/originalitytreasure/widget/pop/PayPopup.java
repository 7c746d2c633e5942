/*
 * A bottom popup that shows a cost breakdown (service fee, official fee, tax and total) with a pay
 * button. The constructor stores the two display flags, inflates the layout and creates the shared
 * click listener before initUI binds the views and chooses which rows appear. show dims the host
 * window to 0.4 alpha and anchors the popup at the bottom; the dismiss listener sets alpha back to
 * 1. Callers fill in the values through the getters and react to the pay button through
 * OnViewClickListener.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.uimodule.widget.TitleValuePairView;

public class PayPopup extends PopupWindow{
    private Context mContext;
    /**
     * A value of 1 hides the tax and official rows and shows the tax_gov block instead.
     */
    private int patent_flag;
    private LinearLayout layout;
    private RelativeLayout tax_gov;
    private TextView tax_gov_money;
    private CheckBox checkBox;
    /**
     * A value of 1 hides the official-fee row.
     */
    private int flag;

    /**
     * The host window whose alpha is dimmed by show and restored on dismiss.
     */
    private Window mWindow;

    private LinearLayout mLayout;

	private TextView mPayView;

	private TitleValuePairView mServiceCost;

	private TitleValuePairView mOfficialCost;

	private TitleValuePairView mTaxCost;

	private TextView mTotalCost;

	private View convertview;

	private View service_line;

	private View tax_line;

	public PayPopup(Context context, Window window, int flag, int patent_flag) {
		this(context, window, flag , patent_flag, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public PayPopup(Context context, Window window, int flag, int patent_flag, int width, int height) {
		mContext = context;
		mWindow = window;
		this.flag = flag;
		this.patent_flag = patent_flag;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(width);
		setHeight(height);

		// Restores full opacity on every route that closes the popup: an outside touch, the back
		// key or a button click.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mWindow.getAttributes();
				lp.alpha = 1.0f;
				mWindow.setAttributes(lp);
			}});

		convertview = LayoutInflater.from(mContext).inflate(R.layout.popup_pay_detail_business, null);
		setContentView(convertview);
		// This must be assigned before initUI, which attaches it to the pay button and the top
		// layout; a later assignment would attach null.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// The popup closes before the switch, so a click on mLayout, which falls to
				// default, only closes it.
				dismiss();
				switch (v.getId()) {
				case R.id.btn_patent_pay:
					// setmListener must have been called before the pay button can be tapped.
					mListener.goToPay();
					break;
				default:
					break;
				}
			}
		};
		initUI();
	}

	private void initUI(){
		mLayout = (LinearLayout) convertview.findViewById(R.id.top);
		mPayView = (TextView) convertview.findViewById(R.id.btn_patent_pay);
		mServiceCost = (TitleValuePairView) convertview.findViewById(R.id.patent_detail_money_serve);
		mOfficialCost = (TitleValuePairView) convertview.findViewById(R.id.patent_detail_money_gov);
		mTaxCost = (TitleValuePairView) convertview.findViewById(R.id.patent_detail_money_tax);
		mTotalCost = (TextView) convertview.findViewById(R.id.sum);

		layout = (LinearLayout) convertview.findViewById(R.id.layout);
		tax_gov = (RelativeLayout) convertview.findViewById(R.id.patent_tax_gov);
		tax_gov_money = (TextView) convertview.findViewById(R.id.tax_gov_money);
		checkBox = (CheckBox) convertview.findViewById(R.id.money_checkBox);

		service_line = convertview.findViewById(R.id.patent_detail_money_serve_line);
		tax_line = convertview.findViewById(R.id.patent_detail_money_tax_line);

		mServiceCost.setTitle("服务费");
		// With flag = 0 and patent_flag = 0, the service, official and tax rows all show. flag = 1
		// hides only the official row. patent_flag = 1 hides the tax and official rows and shows
		// tax_gov, whatever flag is.
		if (flag == 1) {
			mOfficialCost.setVisibility(View.GONE);
		} else {
			mOfficialCost.setTitle("官费");
		}

		if (patent_flag == 1) {
			mTaxCost.setVisibility(View.GONE);
			mOfficialCost.setVisibility(View.GONE);
			tax_gov.setVisibility(View.VISIBLE);
		}

		// The title is set even when the row is hidden, so it is ready if a caller makes the row
		// visible.
		mTaxCost.setTitle("税费");

		mPayView.setOnClickListener(clickListener);
		mLayout.setOnClickListener(clickListener);

		// The tax divider is hidden in every case.
		tax_line.setVisibility(View.GONE);
	}

	public void show(View parent){
		// A fully transparent ColorDrawable gives the popup a background, which outside-touch
		// closing relies on, without painting any color.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		// The dim is lifted again by the dismiss listener set in the constructor.
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.alpha = 0.4f;
		mWindow.setAttributes(lp);
		update();
		// BOTTOM gravity with zero offsets places the popup at the bottom edge of the parent's
		// window.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private OnViewClickListener mListener;

	private View.OnClickListener clickListener;

	public interface OnViewClickListener{
		void goToPay();
	}

	public OnViewClickListener getmListener() {
		return mListener;
	}

	public void setmListener(OnViewClickListener mListener) {
		this.mListener = mListener;
	}

	public TitleValuePairView getmServiceCost() {
		return mServiceCost;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

	/**
	 * These setters only replace the field; the listeners, titles and visibility that initUI
	 * applied to the original views are not carried over.
	 */
	public void setmServiceCost(TitleValuePairView mServiceCost) {
		this.mServiceCost = mServiceCost;
	}

	public TitleValuePairView getmOfficialCost() {
		return mOfficialCost;
	}

	public void setmOfficialCost(TitleValuePairView mOfficialCost) {
		this.mOfficialCost = mOfficialCost;
	}

	public TitleValuePairView getmTaxCost() {
		return mTaxCost;
	}

	public void setmTaxCost(TitleValuePairView mTaxCost) {
		this.mTaxCost = mTaxCost;
	}

	public TextView getmTotalCost() {
		return mTotalCost;
	}

	public void setmTotalCost(TextView mTotalCost) {
		this.mTotalCost = mTotalCost;
	}

	public TextView getTax_gov_money() {
		return tax_gov_money;
	}

	public void setTax_gov_money(TextView tax_gov_money) {
		this.tax_gov_money = tax_gov_money;
	}

	public RelativeLayout getTax_gov() {
		return tax_gov;
	}

	public void setTax_gov(RelativeLayout tax_gov) {
		this.tax_gov = tax_gov;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

}
