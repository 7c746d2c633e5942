package com.pelrenia.originalitytreasure.ui.main.mine.order;

import com.pelrenia.originalitytreasure.base.BaseFragment;

/**
 * 订单列表fragment的基类
 *
 */
public abstract class BaseOrderFrag extends BaseFragment {

    /**
     * 按支付状态刷新视图，不同的fragment根据需求不同进行不同的刷新
     *
     * @param requestType 查询的支付状态
     */
    protected abstract void updatePayState(String requestType);
}
