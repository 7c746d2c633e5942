/*
 * A small compound view that inflates an image and a text into itself and lets callers set the
 * text, its colour and the image resource.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

public class ToTestifyPriceView extends LinearLayout {
    
    private ImageView mImageView;
    
    private TextView mTextView;

    public ToTestifyPriceView(Context context) {
        super(context);

        ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.to_testify_price_view, this);
        mImageView=(ImageView) findViewById(R.id.iv_iamgeview);
        mTextView=(TextView) findViewById(R.id.tv_textView);

    }

    /**
     * Any spans on the SpannableString, such as colours or sizes for parts of the number, are kept
     * by setText.
     */
    public void setTextInfo(SpannableString num){
        mTextView.setText(num);
    }
    
    public void setTextColor(int color){
        mTextView.setTextColor(color);
    }

    public void setImageView(int id){
        mImageView.setImageResource(id);
    }
}
