/*
 * Binds ToTestify records to rows showing name, creation time, a certificate line and a payment
 * status. The status turns red while the record has no ptime.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.ToTestify;
import com.pelrenia.originalitytreasure.util.Util;

public class ToTestifyListAdapter extends SimpleBaseAdapter<ToTestify> {

	public ToTestifyListAdapter(Context c) {
		super(c);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_trademark_list_text;
	}

	@Override
	public View getItemView(int postion, View convertView,
			SimpleBaseAdapter<ToTestify>.ViewHolder holder) {
		ToTestify item = getItem(postion);
		TextView content = holder.getView(R.id.tv_content);
		content.setText(item.getName());
		TextView time = holder.getView(R.id.tv_time);
		time.setText(item.getCtime());
		// This view shows a fixed label, the info value, the money value and a fixed currency
		// suffix.
		TextView privateEndTime = holder.getView(R.id.tv_private_end_time);
		privateEndTime.setText("证书类型:"+item.getInfo()+item.getMoney()+"元");
		TextView status = holder.getView(R.id.tv_status);
		String statusStr = Util.getPay(item.getPtime());
		// A new builder on each bind means a red span from an earlier row never carries over to a
		// recycled view.
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(statusStr);
		if(TextUtils.isEmpty(item.getPtime())){
			// The span covers the whole status text, from 0 to its length.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, statusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		status.setText(style);
		return convertView;
	}

}
