/*
 * Layout that inflates view_pay_button into itself and exposes its btn_pay button through getPay,
 * so callers attach their own click handling and text.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrenia.originalitytreasure.R;

public class PayButtonView extends LinearLayout {

    private Button mPay;

    public PayButtonView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_pay_button, this);
        mPay = (Button) findViewById(R.id.btn_pay);
    }

    public Button getPay() {
        return mPay;
    }
}
