package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderMessage;

/**
 * Binds each praise message row: who acted, the business name and the time.
 */
public class MessagePraiseAdapter extends BaseAdapter<OrderMessage> {
	
	
	public MessagePraiseAdapter(Context context) {
		super(context);
		
	}
	@Override
	public int getItemResource(int type) {
		// Every row uses this one layout, whatever the view type.
		return R.layout.act_messages_praise_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		OrderMessage om = getItem(position);
		TextView nickNameView = (TextView) holder
				.getView(R.id.tv_messages_praise_item_name);
		TextView titleView = (TextView) holder
				.getView(R.id.tv_messages_praise_item_title);
		TextView dateTV = (TextView) holder
				.getView(R.id.tv_messages_praise_item_date);
		nickNameView.setText(om.getManipulate());
		titleView.setText(om.getBusinessname());
		dateTV.setText(om.getTime());

		// All three fields are set on every call, so a recycled row never keeps old text.
		return convertView;
	}

}
