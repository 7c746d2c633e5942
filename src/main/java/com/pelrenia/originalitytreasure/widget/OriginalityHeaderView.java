/*
 * Header strip that inflates originality_header_view into itself and caches its text views and the
 * no-certification layout. String setters write into the cached views, and getters hand the views
 * out so callers can change them further. The TextView and layout setters only swap the cached
 * reference, so later string setters write into whatever view was swapped in.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

public class OriginalityHeaderView extends LinearLayout {
    private LinearLayout noCertLayout;// 提示未认证专利
    private TextView noCertCount;// 专利未认证个数
    private TextView lastNoCertTime;//上次的提交时间
    /**
     * Written by setTextViewText; yesView and noView likewise back setTextViewTextYes and
     * setTextViewTextNo.
     */
    private TextView totleView;
    private TextView titleNoCert;
	private TextView yesView;
    private TextView noView;

    public OriginalityHeaderView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.originality_header_view, this);
        this.totleView = (TextView) view.findViewById(R.id.tv_totle);
        this.yesView = (TextView) view.findViewById(R.id.tv_yes);
        this.noView = (TextView) view.findViewById(R.id.tv_no);
        this.noCertLayout = (LinearLayout) view.findViewById(R.id.header_nocert);
        this.noCertCount = (TextView) view.findViewById(R.id.no_cert_count);
        this.lastNoCertTime = (TextView) view.findViewById(R.id.tv_time);
        this.titleNoCert = (TextView) view.findViewById(R.id.tv_orininality_title);
    }

    /**
     * Does not inflate the layout, so every cached view stays null and the text setters throw
     * unless the one-argument constructor was used.
     */
    public OriginalityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTitleNoCert() {
		return titleNoCert;
	}

	/**
	 * Replaces only the cached reference; the inflated header keeps its own title view, and
	 * setNOCertTitle then writes into the new one.
	 */
	public void setTitleNoCert(TextView titleNoCert) {
		this.titleNoCert = titleNoCert;
	}

	/**
	 * Writes into the view currently cached, whether inflated or supplied through setTitleNoCert.
	 */
	public void setNOCertTitle(String text){
    	this.titleNoCert.setText(text);
    }
    
    public void setTextViewText(String text) {
        this.totleView.setText(text);
    }

    public void setTextViewTextYes(String text) {
        this.yesView.setText(text);
    }

    public void setTextViewTextNo(String text) {
        this.noView.setText(text);
    }
    public void setNOCertCount(String text) {
        this.noCertCount.setText(text);
    }

    public void setLastNOCertTime(String text) {
        this.lastNoCertTime.setText(text);
    }
    
    public TextView getTotleView() {
		return totleView;
	}

	public TextView getYesView() {
		return yesView;
	}

	public TextView getNoView() {
		return noView;
	}

	public LinearLayout getNoCertLayout() {
		return noCertLayout;
	}

	/**
	 * Like the other view setters here, this changes which view the getters return, not the
	 * inflated layout.
	 */
	public void setNoCertLayout(LinearLayout noCertLayout) {
		this.noCertLayout = noCertLayout;
	}

	public TextView getNoCertCount() {
		return noCertCount;
	}

	public void setNoCertCount(TextView noCertCount) {
		this.noCertCount = noCertCount;
	}

	public TextView getLastNoCertTime() {
		return lastNoCertTime;
	}

	public void setLastNoCertTime(TextView lastNoCertTime) {
		this.lastNoCertTime = lastNoCertTime;
	}

}
