/*
 * Binds each Order to a row of item_frag_my_orders. The order's paystates and confstate strings
 * decide the pay-state text, the price text and which of the cancel, info and pay buttons are
 * shown. Each clickable button carries its Order as a view tag, and onClick reads it back and
 * passes the id together with OrdersAct.ORDER_PATENT to the IOrderOption given to setOrderOption,
 * which must be set before any tap.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

/**
 * Row adapter for patent orders. Every action passes OrdersAct.ORDER_PATENT to IOrderOption,
 * which is the patent branch in OrdersFrag.
 */
public class PatentOrdersAdapter extends BaseAdapter<Order> implements View.OnClickListener {

    /**
     * Field initializers run after super(context) returns, so these colors read mContext as the
     * BaseAdapter constructor left it.
     */
    private int checkInfoColor = mContext.getResources().getColor(R.color.my_orders_item_check);
    private int perfectInfoColor = mContext.getResources().getColor(R.color.my_orders_item_info);

    private IOrderOption iOrderOption;


    public void setOrderOption(IOrderOption iOrderOption) {
        this.iOrderOption = iOrderOption;
    }

    public PatentOrdersAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.item_frag_my_orders;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder viewHolder) {
        final Order item = getItem(position);
        TextView serviceTagTV = viewHolder.getView(R.id.item_my_order_name);
        serviceTagTV.setText(item.getName());

        TextView createTimeTV = viewHolder.getView(R.id.item_my_order_time);
        createTimeTV.setText(item.getCtime());

        TextView moneyTV = viewHolder.getView(R.id.item_my_order_money);
        moneyTV.setText(formatMoney(item));

        TextView actionInfoTV = viewHolder.getView(R.id.item_my_order_action_info);
        // Tags are set on every bind, so a recycled row always points its buttons at the order it
        // currently shows.
        actionInfoTV.setTag(item);
        actionInfoTV.setOnClickListener(this);


        TextView payStateTV = viewHolder.getView(R.id.item_my_order_pay_state);
        TextView actionCancelTV = viewHolder.getView(R.id.item_my_order_action_cancel);
        TextView actionPayTV = viewHolder.getView(R.id.item_my_order_action_pay);
        // Paid orders hide cancel and pay and turn the info button into a "check" link. Any
        // paystates value other than "1" or "2" leaves these three views as they were.
        if ("2".equals(item.getPaystates())) {// 已支付
            payStateTV.setText(R.string.order_pay_already);

            actionCancelTV.setVisibility(View.GONE);

            actionInfoTV.setText(R.string.order_check);
            actionInfoTV.setTextColor(checkInfoColor);
            actionPayTV.setVisibility(View.GONE);
        } else if ("1".equals(item.getPaystates())) {// 未支付
            payStateTV.setText(R.string.order_pay_need);

            actionCancelTV.setVisibility(View.VISIBLE);
            actionCancelTV.setTag(item);
            actionCancelTV.setOnClickListener(this);

            actionInfoTV.setTextColor(perfectInfoColor);
            actionInfoTV.setText(R.string.order_info);

            // An unpaid order can be paid only after consultation. With confstate "1" the pay
            // button is hidden, with "2" it is shown, and any other value leaves it unchanged.
            if ("1".equals(item.getConfstate())) { // 1：未咨询       2：已咨询
                actionPayTV.setVisibility(View.GONE);
            } else if ("2".equals(item.getConfstate())) {
                actionPayTV.setVisibility(View.VISIBLE);
                actionPayTV.setTag(item);
                actionPayTV.setOnClickListener(this);
            }
        }
        return convertView;
    }

    /**
     * 未支付，规则  是否含有评估，有评估且未评估，则不显示价格；
     */
    private String formatMoney(Order item) {
        // Example: with paystates "1" and confstate "1" the row shows the confirmation text
        // instead of a price; every other pair shows getTotalMoney through the price format.
        String money;
        // 未支付，规则  是否含有评估，有评估且未评估，则不显示价格；
        if ("1".equals(item.getPaystates())  // 支付状态   1：未支付      2：已支付
                && "1".equals(item.getConfstate())) { // 1：未咨询       2：已咨询
            money = mContext.getString(R.string.order_need_confirm);
        } else {
            money = String.format(mContext.getString(R.string.format_price_for_String), item.getTotalMoney());
        }
        return money;
    }

    @Override
    public void onClick(View view) {
        // The Order comes from the tag set in getItemView; only the three button ids set up there
        // are handled, and any other view is ignored.
        Order order = (Order) view.getTag();
        switch (view.getId()) {
            case R.id.item_my_order_action_cancel:
                iOrderOption.deleteOrder(OrdersAct.ORDER_PATENT, order.getId());
                break;
            case R.id.item_my_order_action_info:
                iOrderOption.checkOrderDetail(OrdersAct.ORDER_PATENT, order.getId(),
                        order.getName());
                break;
            case R.id.item_my_order_action_pay:
                iOrderOption.payOrder(OrdersAct.ORDER_PATENT, order.getId());
                break;
        }
    }
}
