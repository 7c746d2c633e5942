/*
 * Binds each order to a row of the shared orders layout, showing its name, creation time, and
 * either a price or a notice that the price is still pending. The order's pay state and confirm
 * state decide which action buttons appear. One click listener serves all rows: the order is
 * stored as the tag of each clickable view and read back in onClick, where the view id picks
 * delete, detail or pay on the IOrderOption given through setOrderOption.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

/**
 * Trademark order rows. Every action it forwards to IOrderOption passes OrdersAct.ORDER_TRADEMARK
 * as the type.
 */
public class TrademarkOrdersAdapter extends BaseAdapter<Order> implements View.OnClickListener {

    /**
     * Field initializers run after the superclass constructor, so mContext is already set when
     * these colors are read; the first colors the details label of paid orders, the second the
     * info label of unpaid ones.
     */
    private int checkInfoColor = mContext.getResources().getColor(R.color.my_orders_item_check);
    private int perfectInfoColor = mContext.getResources().getColor(R.color.my_orders_item_info);
    /**
     * Must be set before any row is clicked, because onClick calls it without a null check.
     */
    private IOrderOption iOrderOption;

    public TrademarkOrdersAdapter(Context context) {
        super(context);
    }

    public void setOrderOption(IOrderOption option) {
        this.iOrderOption = option;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_frag_my_orders;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        final Order item = getItem(position);
        // 商标名称
        TextView nameTV = (TextView) holder.getView(R.id.item_my_order_name);
        nameTV.setText(item.getName());
        // 下单的时间
        TextView timeTV = (TextView) holder.getView(R.id.item_my_order_time);
        timeTV.setText(item.getCtime());
        // 订单的价格
        TextView montyTV = (TextView) holder.getView(R.id.item_my_order_money);
        montyTV.setText(formatMoney(item));
        // 查看详情
        TextView infoTV = (TextView) holder.getView(R.id.item_my_order_action_info);
        // The tag carries the row's order to onClick, since this adapter is the single listener
        // for every row.
        infoTV.setTag(item);
        infoTV.setOnClickListener(this);
        // 是否支付
        TextView payStateTV = (TextView) holder.getView(R.id.item_my_order_pay_state);
        // 取消订单
        TextView cancelTV = (TextView) holder.getView(R.id.item_my_order_action_cancel);
        // 支付订单
        TextView payTV = (TextView) holder.getView(R.id.item_my_order_action_pay);
        // 根据订单的状态进行显示
        if ("2".equals(item.getPaystates())) {
            // Pay state "2" is a paid order, so cancel and pay are hidden and only the details
            // action remains.
            payStateTV.setText(R.string.order_pay_already);
            cancelTV.setVisibility(View.GONE);
            infoTV.setText(R.string.order_check);
            infoTV.setTextColor(checkInfoColor);
            payTV.setVisibility(View.GONE);
        } else if ("1".equals(item.getPaystates())) {
            // Pay state "1" is an unpaid order, which can still be cancelled.
            payStateTV.setText(R.string.order_pay_need);
            cancelTV.setVisibility(View.VISIBLE);
            cancelTV.setTag(item);
            cancelTV.setOnClickListener(this);
            infoTV.setTextColor(perfectInfoColor);
            infoTV.setText(R.string.order_info);
            // Confirm state "1" means the price still awaits confirmation, so pay stays hidden;
            // "2" shows pay and wires it to this listener.
            if ("1".equals(item.getConfstate())) {
                payTV.setVisibility(View.GONE);
            } else if ("2".equals(item.getConfstate())) {
                payTV.setVisibility(View.VISIBLE);
                payTV.setTag(item);
                payTV.setOnClickListener(this);
            }
        }
        return convertView;
    }

    private String formatMoney(Order item) {
        String money;
        // Pay state "1" with confirm state "1" shows the need-confirm text instead of a number;
        // pay state "2", or "1" with confirm state "2", formats getTotalMoney into the price
        // string.
        if ("1".equals(item.getPaystates()) && "1".equals(item.getConfstate())) {
            // 需要付款，并且客服需要确认价位
            money = mContext.getString(R.string.order_need_confirm);
        } else {
            String priceFormat = mContext.getString(R.string.format_price_for_String);
            money = String.format(priceFormat, item.getTotalMoney());
        }
        return money;
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener in getItemView got the row's Order as its tag in the same
        // step, so the cast holds for each click.
        Order item = (Order) view.getTag();
        switch (view.getId()) {
            case R.id.item_my_order_action_cancel:
                iOrderOption.deleteOrder(OrdersAct.ORDER_TRADEMARK, item.getId());
                break;
            case R.id.item_my_order_action_info:
                iOrderOption.checkOrderDetail(OrdersAct.ORDER_TRADEMARK, item.getId(),
                        item.getName());
                break;
            case R.id.item_my_order_action_pay:
                iOrderOption.payOrder(OrdersAct.ORDER_TRADEMARK, item.getId());
                break;
            default:
                break;
        }
    }
}
