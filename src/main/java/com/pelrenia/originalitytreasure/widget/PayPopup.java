/*
 * Bottom-anchored popup listing payment cost rows with a pay action. The constructor hides the
 * official-fee row when flag is 1 and the tax row when flag_patent is 1. show dims the host window
 * to 40% opacity and the dismiss listener restores it, while clicks on the pay view or the top
 * area close the popup and only the pay view also calls goToPay. Amounts and the total are never
 * written here; callers fill them through the getters.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

public class PayPopup extends PopupWindow {

    private Context mContext;
    private View.OnClickListener clickListener;
    private TitleValuePairView mServiceCost, mOfficialCost, mTaxCost;
    private LinearLayout mLayout;
    private TextView mTotalCost, mPayView;
    private OnViewClickListener mListener;
    private View convertview;
    /**
     * Value 1 hides the official-cost row, and any other value shows it titled; flag_patent does
     * the same for the tax row.
     */
    private int flag = 0;
    private int flag_patent = 0;
    private Window mWindow;

    public interface OnViewClickListener {
        public void goToPay();
    }

    public PayPopup(Context context, Window window, int flag, int flag_patent) {
        // Defaults to full width and content height.
        this(context, window, flag, flag_patent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    public PayPopup(Context context, Window window, int flag, int flag_patent, int width, int height) {
        super();
        this.mContext = context;
        this.mWindow = window;
        this.flag = flag;
        this.flag_patent = flag_patent;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        this.setWidth(width);
        this.setHeight(height);

        // Restores full opacity on every dismissal, whether from a click, an outside tap or a
        // dismiss call, undoing the 0.4 set in show.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.alpha = 1f;
                mWindow.setAttributes(lp);
            }
        });

        // Inflated without a parent; the popup supplies the window and the sizes set above.
        convertview = LayoutInflater.from(mContext).inflate(R.layout.popup_pay_detail_business, null);
        setContentView(convertview);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first for every clicked view, so the window is undimmed before goToPay
                // runs.
                dismiss();
                switch (v.getId()) {
                    case R.id.btn_patent_pay:
                        // mListener must be set through setmListener before the pay view is
                        // tapped, since it is called without a null check.
                        mListener.goToPay();
                        break;
                    default:
                        break;
                }
            }
        };
        initUI();

    }

    private void initUI() {

        mLayout = (LinearLayout) convertview.findViewById(R.id.top);
        mPayView = (TextView) convertview.findViewById(R.id.btn_patent_pay);
        mServiceCost = (TitleValuePairView) convertview.findViewById(R.id.patent_detail_money_serve);
        mOfficialCost = (TitleValuePairView) convertview.findViewById(R.id.patent_detail_money_gov);
        mTaxCost = (TitleValuePairView) convertview.findViewById(R.id.patent_detail_money_tax);
        mTotalCost = (TextView) convertview.findViewById(R.id.sum);

        mServiceCost.setTitle("服务费");
        if (flag == 1) {
            mOfficialCost.setVisibility(View.GONE);
        } else {
            mOfficialCost.setTitle("官费");
        }
        if (flag_patent == 1) {
            mTaxCost.setVisibility(View.GONE);
        } else {
            mTaxCost.setTitle("税费");
        }
        mPayView.setOnClickListener(clickListener);
        // The top area shares the listener but only hits the default branch, so tapping it just
        // closes the popup.
        mLayout.setOnClickListener(clickListener);
    }

    public void show(View view) {
        // 0x000000 has zero alpha, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = 0.4f;
        mWindow.setAttributes(lp);
        // Applies the background and size settings before the popup is shown at the bottom of the
        // view's window.
        update();
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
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

	/**
	 * Nothing in this class writes the total, so callers set it through the returned view.
	 */
	public TextView getmTotalCost() {
		return mTotalCost;
	}

	public void setmTotalCost(TextView mTotalCost) {
		this.mTotalCost = mTotalCost;
	}

}
