/*
 * Shows each Trademark as its name, raw creation time and a pay-state text. It uses the same text
 * layout and the same Util.getPayState mapping as the patent list.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.Trademark;
import com.pelrenia.originalitytreasure.util.Util;

public class TrademarkListAdapter extends SimpleBaseAdapter<Trademark> {

	public TrademarkListAdapter(Context c) {
		super(c);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_trademark_list_text;
	}

	@Override
	public View getItemView(int postion, View convertView,
			SimpleBaseAdapter<Trademark>.ViewHolder holder) {
		Trademark item = getItem(postion);
		TextView content = holder.getView(R.id.tv_content);
		content.setText(item.getName());
		TextView time = holder.getView(R.id.tv_time);
		time.setText(item.getCtime());
		TextView status = holder.getView(R.id.tv_status);
		// The status is Util.getPayState's text for getTrademarkPayState, not the raw value.
		status.setText(Util.getPayState(item.getTrademarkPayState()));
		return convertView;
	}

}
