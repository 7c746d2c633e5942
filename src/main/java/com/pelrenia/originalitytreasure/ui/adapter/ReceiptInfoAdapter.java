/*
 * Fills one receipt row from a ReceiptInfo. Name, md5 and creation time are shown verbatim, the
 * type goes through Util.getTypeStr and the size through Util.getDisplaySize.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.ReceiptInfo;
import com.pelrenia.originalitytreasure.util.Util;

public class ReceiptInfoAdapter extends SimpleBaseAdapter<ReceiptInfo> {

	public ReceiptInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_act_receipt;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter<ReceiptInfo>.ViewHolder holder) {
		// All five views are fetched before the item, so the layout must contain each of these
		// ids.
		TextView name = holder.getView(R.id.tv_name);
		TextView type = holder.getView(R.id.tv_type);
		TextView size = holder.getView(R.id.tv_size);
		TextView md5 = holder.getView(R.id.tv_md5);
		TextView time = holder.getView(R.id.tv_time);
		
		ReceiptInfo receiptInfo = getItem(position);
		// Only type and size go through formatting helpers; the other fields are set as the model
		// returns them.
		String typeVaule = Util.getTypeStr(receiptInfo.getType());
		name.setText(receiptInfo.getName());
		type.setText(typeVaule);
		size.setText(Util.getDisplaySize(receiptInfo.getSize()));
		md5.setText(receiptInfo.getMd5());
		time.setText(receiptInfo.getCtime());
		return convertView;
	}

}
