/*
 * Adapter over android.text.TextWatcher whose three callbacks are empty, so an anonymous subclass
 * overrides only the one it needs.
 */
package com.ixdavan.lib;

import android.text.Editable;

/**
 * 输入监听模板：三个回调默认都不做事，子类只覆盖需要的
 */
public abstract class TextWatcher implements android.text.TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
