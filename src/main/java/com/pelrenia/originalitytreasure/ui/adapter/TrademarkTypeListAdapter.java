/*
 * Shows each TrademarkType as one row with three text columns, filled in order from getFirst,
 * getSecond and getThird.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.TrademarkType;

public class TrademarkTypeListAdapter extends SimpleBaseAdapter<TrademarkType> {

	public TrademarkTypeListAdapter(Context c) {
		super(c);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.trademark_type_list_item;
	}

	@Override
	public View getItemView(int postion, View convertView,
			SimpleBaseAdapter<TrademarkType>.ViewHolder holder) {
		// Every bind sets all three texts, so a recycled row never keeps values from the record it
		// showed before.
		TrademarkType item = getItem(postion);
		TextView first = holder.getView(R.id.trademark_type_list_item_first);
		first.setText(item.getFirst());
		TextView second = holder.getView(R.id.trademark_type_list_item_second);
		second.setText(item.getSecond());
		TextView third = holder.getView(R.id.trademark_type_list_item_third);
		third.setText(item.getThird());
		return convertView;
	}

}
