package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

public class CopyrightOrdersAdapter extends BaseAdapter<Order> implements
		View.OnClickListener {
	private IOrderOption iOrderOption;
	/**
	 * Field initializers run after super(context) returns, so these colors rely on the base
	 * constructor having set mContext.
	 */
	private int checkInfoColor = mContext.getResources().getColor(
			R.color.my_orders_item_check);
	private int perfectInfoColor = mContext.getResources().getColor(
			R.color.my_orders_item_info);

	public void setOrderOption(IOrderOption iOrderOption) {
		this.iOrderOption = iOrderOption;
	}

	public CopyrightOrdersAdapter(Context context) {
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

		TextView info = (TextView) holder
				.getView(R.id.item_my_order_action_info);
		info.setTag(order);
		info.setOnClickListener(this);
		TextView states = (TextView) holder
				.getView(R.id.item_my_order_pay_state);
		TextView cancel = (TextView) holder
				.getView(R.id.item_my_order_action_cancel);
		TextView pay = (TextView) holder.getView(R.id.item_my_order_action_pay);

		// Only paystates "2" and "1" are handled. Any other value changes none of states, cancel,
		// pay, or the info label and color.
		if ("2".equals(order.getPaystates())) { // 2 已支付
			// 只能查看
			states.setText(R.string.order_pay_already);
			cancel.setVisibility(View.GONE);
			info.setText(R.string.order_check);
			info.setTextColor(checkInfoColor);
			pay.setVisibility(View.GONE);

		} else if ("1".equals(order.getPaystates())) { // 1 待支付
			states.setText(R.string.order_pay_need);
			cancel.setVisibility(View.VISIBLE);
			cancel.setTag(order);
			cancel.setOnClickListener(this);
			info.setTextColor(perfectInfoColor);
			info.setText(R.string.order_info);
			// While unpaid, pay appears only once confstate is "2". A confstate of "1" hides it,
			// and any other confstate leaves pay's visibility untouched.
			if ("1".equals(order.getConfstate())) {
				// 待确认
				pay.setVisibility(View.GONE);
			} else if ("2".equals(order.getConfstate())) {
				// 确认
				pay.setVisibility(View.VISIBLE);
				pay.setTag(order);
				pay.setOnClickListener(this);
			}
		}

		return convertView;
	}

	private String formatMoney(Order order) {
		String result;
		// For example, paystates "1" with confstate "1" shows the order_need_confirm text instead
		// of a price. Paystates "1" with confstate "2", or any paid order, shows the formatted
		// total.
		if ("1".equals(order.getPaystates()) // 1待支付
				&& "1".equals(order.getConfstate())) { // 1待确认
			result = mContext.getString(R.string.order_need_confirm);
		} else {
			String format = mContext
					.getString(R.string.format_price_for_String);
			result = String.format(format, order.getTotalMoney());
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Pay and cancel are tagged only in the unpaid branches, while info is tagged on every
		// bind. All three calls pass ORDER_COPYRIGHT.
		Order order = (Order) v.getTag();
		switch (v.getId()) {
		case R.id.item_my_order_action_pay:
			iOrderOption.payOrder(OrdersAct.ORDER_COPYRIGHT,
					order.getId());
			break;
		case R.id.item_my_order_action_cancel:
			iOrderOption.deleteOrder(OrdersAct.ORDER_COPYRIGHT,
					order.getId());
			break;
		case R.id.item_my_order_action_info:
			iOrderOption.checkOrderDetail(OrdersAct.ORDER_COPYRIGHT,
					order.getId(), order.getName());
			break;
		default:
			break;
		}
	}
}
