package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

/**
 * 我的订单适配器
 */
public class OrdersAdapter extends BaseAdapter<Order> {
    /**
     * Receives every row action; it is null until setIOrderOption is called.
     */
    private IOrderOption iOrderOption;
    public OrdersAdapter(Context context) {
        super(context);
    }

    @Override public int getItemResource(int viewType) {
        return R.layout.item_frag_my_orders;
    }

    @Override public View getItemView(int position, View convertView,
                                      BaseAdapter<Order>.ViewHolder holder) {
        // Final so the click listeners created below capture this row's order.
        final Order item = getItem(position);

        TextView nameTV = (TextView) holder.getView(R.id.item_my_order_name);
        nameTV.setText(item.getName());

        TextView timeTV = (TextView) holder.getView(R.id.item_my_order_time);
        timeTV.setText(item.getCtime());

        // Shows the amount, or for unconfirmed orders the need-confirm text.
        TextView montyTV = (TextView) holder.getView(R.id.item_my_order_money);
        TextView payStateTV = (TextView) holder.getView(R.id.item_my_order_pay_state);
        TextView cancelTV = (TextView) holder.getView(R.id.item_my_order_action_cancel);
        TextView infoTV = (TextView) holder.getView(R.id.item_my_order_action_info);
        TextView payTV = (TextView) holder.getView(R.id.item_my_order_action_pay);

        // getType must be numeric or parseInt throws. Any type other than the four
        // OrdersAct.ORDER_* codes skips all binding below.
        final int orderType = Integer.parseInt(item.getType());
        switch (orderType) {
            case OrdersAct.ORDER_CERTIFICATE:   //用户认证类订单
                // For certificates the amount is always shown: totalMoney "99" becomes "¥99".
                // Paystate "1" shows the need-pay text with pay and cancel. Any other value shows
                // the paid text and hides both actions.
                montyTV.setText("¥" + item.getTotalMoney());
                if ("1".equals(item.getPaystates())) {
                    payStateTV.setText(R.string.order_pay_need);
                    payTV.setVisibility(View.VISIBLE);
                    payTV.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            NBSEventTrace.onClickEvent(view);
                            payOrder(orderType, item.getId());
                        }
                    });
                } else {
                    payStateTV.setText(R.string.order_pay_already);
                    payTV.setVisibility(View.GONE);
                }

                if ("1".equals(item.getPaystates())){
                    cancelTV.setVisibility(View.VISIBLE);
                    cancelTV.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            NBSEventTrace.onClickEvent(view);
                            deleteOrder(orderType,item.getId());
                        }
                    });
                }else {
                    cancelTV.setVisibility(View.GONE);
                }

                // For certificates the detail action is always labelled "check", whatever the pay
                // state.
                infoTV.setText(R.string.order_check);
                infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_check));
                infoTV.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        NBSEventTrace.onClickEvent(view);
                        orderDetail(orderType,item.getId(),item.getName());
                    }
                });
                break;
            case OrdersAct.ORDER_TRADEMARK://商标订单
            case OrdersAct.ORDER_PATENT://专利订单
            case OrdersAct.ORDER_COPYRIGHT://版权订单
                // The amount is replaced only when both states are "1". Paystates "1" with
                // confstate "2" shows "¥" plus totalMoney.
                if ("1".equals(item.getPaystates()) && "1".equals(item.getConfstate())) {
                    montyTV.setText(R.string.order_need_confirm);
                } else {
                    montyTV.setText("¥" + item.getTotalMoney());
                }
                // Paystate "2" means paid: only the detail action is wired, labelled "check", and
                // cancel and pay are hidden.
                if ("2".equals(item.getPaystates())) {
                    payStateTV.setText(R.string.order_pay_already);

                    cancelTV.setVisibility(View.GONE);
                    infoTV.setText(R.string.order_check);
                    infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_check));
                    infoTV.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            NBSEventTrace.onClickEvent(view);
                            orderDetail(orderType,item.getId(),item.getName());
                        }
                    });
                    payTV.setVisibility(View.GONE);
                } else if ("1".equals(item.getPaystates())) {
                    // Among unpaid orders, confstate "1" allows cancel and detail but not pay, and
                    // confstate "2" also allows pay. Any other confstate allows only the detail
                    // view. Any other paystate leaves the action views as they are.
                    if ("1".equals(item.getConfstate())) {
                        payStateTV.setText(R.string.order_pay_need);

                        cancelTV.setVisibility(View.VISIBLE);
                        cancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTrace.onClickEvent(view);
                                deleteOrder(orderType,item.getId());
                            }
                        });
                        // Unpaid orders label the detail action "info", with a different colour
                        // from paid orders' "check".
                        infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_info));
                        infoTV.setText(R.string.order_info);
                        infoTV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTrace.onClickEvent(view);
                                orderDetail(orderType,item.getId(),item.getName());
                            }
                        });
                        payTV.setVisibility(View.GONE);
                    } else if ("2".equals(item.getConfstate())) {
                        payStateTV.setText(R.string.order_pay_need);

                        cancelTV.setVisibility(View.VISIBLE);
                        cancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTrace.onClickEvent(view);
                                deleteOrder(orderType,item.getId());
                            }
                        });

                        infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_info));
                        infoTV.setText(R.string.order_info);
                        infoTV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTrace.onClickEvent(view);
                                orderDetail(orderType,item.getId(),item.getName());
                            }
                        });

                        // Only this branch, unpaid and with confstate "2", shows the pay action
                        // for these three types.
                        payTV.setVisibility(View.VISIBLE);
                        payTV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTrace.onClickEvent(view);
                                payOrder(orderType, item.getId());
                            }
                        });
                    } else {
                        payStateTV.setText(R.string.order_pay_need);

                        cancelTV.setVisibility(View.GONE);
                        infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_info));
                        infoTV.setText(R.string.order_info);
                        infoTV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTrace.onClickEvent(view);
                                orderDetail(orderType,item.getId(),item.getName());
                            }
                        });
                        payTV.setVisibility(View.GONE);
                    }
                }
                break;
        }

        return convertView;
    }
    /**
     * Must be called before a row action is clicked; the helpers below call it without a null
     * check.
     */
    public void setIOrderOption(IOrderOption iOrderOption){
        this.iOrderOption = iOrderOption;
    }

    /**
     * type is the OrdersAct.ORDER_* code parsed from the order, passed on together with the order
     * id.
     */
    private void payOrder(int type, String orderId) {
        iOrderOption.payOrder(type, orderId);
    }

    private void deleteOrder(int type, String orderId){
        iOrderOption.deleteOrder(type, orderId);
    }

    /**
     * Also passes the order name for the detail screen.
     */
    private void orderDetail(int type, String orderId, String orderName) {
        iOrderOption.checkOrderDetail(type, orderId, orderName);
    }
}
