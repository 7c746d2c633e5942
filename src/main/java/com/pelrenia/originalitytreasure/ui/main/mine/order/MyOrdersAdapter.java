/*
 * Binds each Order to a row of the my-orders list. From the order's type, payment state and
 * confirmation state it chooses the amount text, the state label and which action buttons the row
 * shows. Clicks on the cancel, pay and detail buttons are not handled here. They go through
 * private helpers to the IOrderOption set on the adapter, which MyOrdersFrag implements. Each
 * branch sets the visibility and listeners of the buttons it touches, so values left from an
 * earlier binding of the same views are overwritten.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

public class MyOrdersAdapter extends BaseAdapter<Order> {
    /**
     * Receiver of every button click. It must be set through setIOrderOption before any click,
     * because the helpers below call it without a null check.
     */
    private IOrderOption iOrderOption;

    public MyOrdersAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_frag_my_orders;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final Order item = getItem(position);
        final TextView nameTV = (TextView) holder.getView(R.id.item_my_order_name);
        nameTV.setText(item.getName());
        final TextView timeTV = (TextView) holder.getView(R.id.item_my_order_time);
        timeTV.setText(item.getCtime());
        final TextView montyTV = (TextView) holder.getView(R.id.item_my_order_money);
        final TextView payStateTV = (TextView) holder.getView(R.id.item_my_order_pay_state);
        final TextView cancelTV = (TextView) holder.getView(R.id.item_my_order_action_cancel);
        final TextView infoTV = (TextView) holder.getView(R.id.item_my_order_action_info);
        final TextView payTV = (TextView) holder.getView(R.id.item_my_order_action_pay);

        // The type string is parsed as an int and matched against MyOrdersFrag's ORDER_ constants.
        // A non-numeric type throws NumberFormatException, and a number matching no case leaves
        // the row's views as they were.
        final int orderType = Integer.parseInt(item.getType());
        switch (orderType) {
            case MyOrdersFrag.ORDER_CERTIFICATE://证书
                //是否需要付款
                //"金额"栏
                montyTV.setText("¥" + item.getTotalMoney());
                // For a certificate the price is always shown. Paystate "1" shows the need-pay
                // label with a pay button; any other value shows the paid label and hides the pay
                // button.
                if ("1".equals(item.getPaystates())) {//待付款
                    payStateTV.setText(R.string.order_pay_need);
                    payTV.setVisibility(View.VISIBLE);
                    payTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payOrder(MyOrdersFrag.ORDER_CERTIFICATE, item.getId());
                        }
                    });
                } else {
                    payStateTV.setText(R.string.order_pay_already);
                    payTV.setVisibility(View.GONE);
                }
                //是否需要删除
                if ("1".equals(item.getPaystates())) {//待付款
                    // Cancel follows the same paystate "1" test, so only an unpaid certificate
                    // offers it.
                    cancelTV.setVisibility(View.VISIBLE);
                    cancelTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteOrder(MyOrdersFrag.ORDER_CERTIFICATE, item.getId());
                        }
                    });
                } else {
                    cancelTV.setVisibility(View.GONE);

                }
                //是否需要详情
                infoTV.setText(R.string.order_check);
                // Certificates always get an active detail button in the check style, whatever
                // their payment state.
                infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_check));
                infoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderDetail(MyOrdersFrag.ORDER_CERTIFICATE, item.getId(), item.getName());
                    }
                });
                break;
            case MyOrdersFrag.ORDER_TRADEMARK:
            case MyOrdersFrag.ORDER_PATENT:
            case MyOrdersFrag.ORDER_COPYRIGHT:
                //是否需要确认
                //"金额"栏
                if ("1".equals(item.getPaystates()) && "1".equals(item.getConfstate())) {//1待付款 1待确定
                    // With paystate "1" and confstate "1" a confirm prompt replaces the price. For
                    // example, paystate "1" with confstate "2" shows "¥" plus the total.
                    montyTV.setText(R.string.order_need_confirm);
                } else {
                    montyTV.setText("¥" + item.getTotalMoney());
                }
                if ("2".equals(item.getPaystates())) {//2 已付款
                    payStateTV.setText(R.string.order_pay_already);
                    cancelTV.setVisibility(View.GONE);
                    infoTV.setText(R.string.order_check);
                    infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_check));
                    infoTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderDetail(orderType, item.getId(), item.getName());
                        }
                    });
                    payTV.setVisibility(View.GONE);
                    break;
                }
                //待付款
                payStateTV.setText("");
                // These resets run before the nested tests. So a paystate other than "1", or a
                // confstate other than "1" or "2", ends with an empty state label, hidden cancel
                // and pay buttons and no detail click.
                cancelTV.setVisibility(View.GONE);
                payTV.setVisibility(View.GONE);
                infoTV.setOnClickListener(null);
                if ("1".equals(item.getPaystates())) {//1待付款
                    // Awaiting confirmation: cancel and an info-style detail button are shown, but
                    // no pay button.
                    if ("1".equals(item.getConfstate())) {//待确定
                        payStateTV.setText(R.string.order_pay_need);
                        cancelTV.setVisibility(View.VISIBLE);
                        cancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteOrder(orderType, item.getId());
                            }
                        });
                        infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_info));
                        infoTV.setText(R.string.order_info);
                        infoTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                orderDetail(orderType, item.getId(), item.getName());
                            }
                        });
                        payTV.setVisibility(View.GONE);
                    } else if ("2".equals(item.getConfstate())) {//2确定费用
                        // Fee confirmed: the same buttons as above plus pay. This is the only case
                        // for these three types that offers payment.
                        payStateTV.setText(R.string.order_pay_need);
                        cancelTV.setVisibility(View.VISIBLE);
                        cancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteOrder(orderType, item.getId());
                            }
                        });
                        infoTV.setTextColor(mContext.getResources().getColor(R.color.my_orders_item_info));
                        infoTV.setText(R.string.order_info);
                        infoTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                orderDetail(orderType, item.getId(), item.getName());
                            }
                        });
                        payTV.setVisibility(View.VISIBLE);
                        payTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payOrder(orderType, item.getId());
                            }
                        });
                    }
                }
                break;
        }

        return convertView;
    }


    public void setIOrderOption(IOrderOption iOrderOption) {
        this.iOrderOption = iOrderOption;
    }

    private void payOrder(int type, String orderId) {
        iOrderOption.payOrder(type, orderId);
    }

    private void deleteOrder(int type, String orderId) {
        iOrderOption.deleteOrder(type, orderId);
    }

    private void orderDetail(int type, String orderId, String orderName) {
        iOrderOption.checkOrderDetail(type, orderId, orderName);
    }

    /**
     * Row action callbacks. Type is one of MyOrdersFrag's ORDER_ constants, and orderId is the
     * order's id as received from the list API.
     */
    public interface IOrderOption {
        void payOrder(int type, String orderId);

        void deleteOrder(int type, String orderId);

        void checkOrderDetail(int type, String orderId, String orderName);
    }
}
