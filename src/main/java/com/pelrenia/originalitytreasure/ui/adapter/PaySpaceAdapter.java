/*
 * Lists space options as size and price rows. Each row has a check box, which is ticked only for
 * the option whose id equals the stored selection id.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.SpacePrices;

public class PaySpaceAdapter extends SimpleBaseAdapter<SpacePrices> {

	/**
	 * Id of the chosen option; a change shows up only when rows are bound again.
	 */
	private String mSelectId;

	public PaySpaceAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_pay_space;
	}

	public void setSelectId(String id) {
		mSelectId = id;
	}

	public String getSelectId() {
		return mSelectId;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter<SpacePrices>.ViewHolder holder) {
		SpacePrices item = getItem(position);
		TextView title = holder.getView(R.id.tv_title);
		title.setText(item.getSize() + item.getSizeunit());
		TextView content = holder.getView(R.id.tv_content);
		content.setText(item.getPrice() + item.getPriceunit());
		CheckBox checkBox = holder.getView(R.id.cb_select);
		// The box is set both ways because a recycled row keeps its previous check state; an item
		// with an empty id is never checked.
		if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(mSelectId)) {
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		return convertView;
	}

}
