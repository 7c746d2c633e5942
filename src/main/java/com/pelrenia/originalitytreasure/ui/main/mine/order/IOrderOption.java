/*
 * Callbacks the order list adapter uses to ask its fragment to pay, delete or open an order.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

/**
 * 订单操作接口
 *
 */
public interface IOrderOption {

    void payOrder(int orderState, String orderID);

    void deleteOrder(int orderState, String orderID);

    void checkOrderDetail(int orderState, String orderID, String orderName);
}
