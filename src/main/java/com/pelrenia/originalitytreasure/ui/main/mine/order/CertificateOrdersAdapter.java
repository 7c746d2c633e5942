/*
 * Binds each certificate Order to an item_frag_my_orders row and acts as the click listener for
 * the row's pay, cancel and info buttons. Each button carries its Order as the view tag. onClick
 * reads that tag back to build the IOrderOption call, so a tap reports the order the row was last
 * bound to.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

/**
 * Row adapter for certificate orders. Every action is forwarded to the IOrderOption given by
 * setOrderOption with type OrdersAct.ORDER_CERTIFICATE. It must be set before a row is clicked,
 * or onClick throws a NullPointerException.
 */
public class CertificateOrdersAdapter extends BaseAdapter<Order> implements
		View.OnClickListener {
	private IOrderOption iOrderOption;

	public void setOrderOption(IOrderOption iOrderOption) {
		this.iOrderOption = iOrderOption;
	}

	public CertificateOrdersAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.item_frag_my_orders;
	}

	@Override
	public View getItemView(int position, View convertView, BaseAdapter<Order>.ViewHolder holder) {
		Order order = getItem(position);

		TextView name = (TextView) holder.getView(R.id.item_my_order_name);
		name.setText(order.getName());
		TextView time = (TextView) holder.getView(R.id.item_my_order_time);
		time.setText(order.getCtime());
		TextView money = (TextView) holder.getView(R.id.item_my_order_money);
		money.setText(formatMoney(order));
		TextView pay = (TextView) holder.getView(R.id.item_my_order_action_pay);
		TextView states = (TextView) holder
				.getView(R.id.item_my_order_pay_state);
		// Only paystates "1" counts as unpaid: it shows the need-to-pay label and the pay button.
		// Any other value, null included, shows the paid label and hides pay.
		if ("1".equals(order.getPaystates())) {
			states.setText(R.string.order_pay_need);
			pay.setVisibility(View.VISIBLE);
			pay.setTag(order);
			pay.setOnClickListener(this);
		} else {
			states.setText(R.string.order_pay_already);
			pay.setVisibility(View.GONE);
		}
		TextView cancel = (TextView) holder
				.getView(R.id.item_my_order_action_cancel);
		// This is the same test as above, so cancel is offered only alongside pay and is hidden in
		// every other state.
		if ("1".equals(order.getPaystates())) {
			cancel.setVisibility(View.VISIBLE);
			cancel.setTag(order);
			cancel.setOnClickListener(this);
		} else {
			cancel.setVisibility(View.GONE);
		}

		TextView info = (TextView) holder
				.getView(R.id.item_my_order_action_info);
		// The info button is tagged and wired in every state, so order details are always
		// reachable from the row.
		info.setTag(order);
		info.setOnClickListener(this);

		return convertView;
	}

	private String formatMoney(Order order) {
		// Fills the format_price_for_String resource with the order's total as returned by
		// getTotalMoney.
		String format = mContext.getString(R.string.format_price_for_String);
		return String.format(format, order.getTotalMoney());
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// getItemView set this tag on pay, cancel and info. Ids other than those three fall to
		// default and do nothing.
		Order order = (Order) v.getTag();
		switch (v.getId()) {
		case R.id.item_my_order_action_pay:
			iOrderOption.payOrder(OrdersAct.ORDER_CERTIFICATE, order
					.getId());
			break;
		case R.id.item_my_order_action_cancel:
			iOrderOption.deleteOrder(OrdersAct.ORDER_CERTIFICATE,
					order.getId());
			break;
		case R.id.item_my_order_action_info:
			iOrderOption.checkOrderDetail(OrdersAct.ORDER_CERTIFICATE,
					order.getId(), order.getName());
			break;
		default:
			break;
		}
	}
}
