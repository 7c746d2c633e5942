/*
 * Shows each PatentList record as a row with its name, its raw creation time and a pay-state text.
 * It uses the text layout that the trademark and ToTestify lists also use.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.PatentList;
import com.pelrenia.originalitytreasure.util.Util;

public class PatentListAdapter extends SimpleBaseAdapter<PatentList> {

	public PatentListAdapter(Context c) {
		super(c);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_trademark_list_text;
	}

	@Override
	public View getItemView(int postion, View convertView,
			SimpleBaseAdapter<PatentList>.ViewHolder holder) {
		PatentList item = getItem(postion);
		TextView content = holder.getView(R.id.tv_content);
		content.setText(item.getName());
		TextView time = holder.getView(R.id.tv_time);
		time.setText(item.getCtime());
		TextView status = holder.getView(R.id.tv_status);
		// The paystates value is turned into display text by Util.getPayState and is not shown
		// directly.
		status.setText(Util.getPayState(item.getPaystates()));
		return convertView;
	}

}
