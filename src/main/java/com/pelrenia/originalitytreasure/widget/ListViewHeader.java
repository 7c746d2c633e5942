package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * Header above a list with three count labels (all, not certified, certified) and a prompt row
 * that shows only when the not-certified count is above zero.
 */
public class ListViewHeader extends LinearLayout {
    private LayoutInflater mInflater;
    private TextView showAllView;      //全部原创
    private TextView showNoView;       //未存证
    private TextView showYesView;      //已存证
    private TextView indicateView;     //提示语

    private RelativeLayout showNoLayout;

    public ListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public ListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflated without a parent, so layout_* attributes on the XML root are ignored and the
        // view is added with LinearLayout's default params.
        View view = mInflater.inflate(R.layout.widget_header_listview, null, false);
        addView(view);
        initView();
    }

    private void initView() {
        showAllView = (TextView) findViewById(R.id.tv_all);
        showNoView = (TextView) findViewById(R.id.tv_no);
        showYesView = (TextView) findViewById(R.id.tv_yes);
        indicateView = (TextView) findViewById(R.id.tv_show_no_cert);
        showNoLayout = (RelativeLayout) findViewById(R.id.ry_no_cert);
    }

    /**
     * allLabelId, noLabelId and yesLabelId are string resource ids used as label prefixes; noCount
     * and yesCount are appended exactly as passed.
     */
    public void setContent(int allLabelId, int noLabelId, int yesLabelId, String noCount, String yesCount, OnClickListener listener) {
        if (Util.String2Int(noCount) > 0) {
            showNoLayout.setVisibility(VISIBLE);
            showNoLayout.setOnClickListener(listener);
            // The red span covers only the count: "您有" is two characters, so noCount "12" is
            // coloured from index 2 to 4.
            indicateView.setText(showRedInText("您有" + noCount + "个创意未存证", 2, 2 + noCount.length()));
        } else {
            showNoLayout.setVisibility(GONE);
        }

        // The total is recomputed from the two count strings, e.g. "3" and "5" give "8"; the
        // allLabelId argument supplies only the label.
        String allCount = Util.String2Int(noCount) + Util.String2Int(yesCount) + "";
        showAllView.setText(getResources().getString(allLabelId) + allCount);
        showNoView.setText(getResources().getString(noLabelId) + noCount);
        showYesView.setText(getResources().getString(yesLabelId) + yesCount);
    }

    public Spannable showRedInText(String text, int start, int end) {
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#fc0000")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
