package com.pelrenia.originalitytreasure.base;

/**
 * 主版本Fragment的基类：模板(getContentView、onViewCreated)与提示、加载框等方法来自com.ixdavan.lib.BaseFragment
 */
public abstract class BaseFragment extends com.ixdavan.lib.BaseFragment {
}
