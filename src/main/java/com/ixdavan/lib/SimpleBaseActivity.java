package com.ixdavan.lib;

import android.widget.Toast;

import com.pelrenia.uimodule.ui.BaseActivity;

/**
 * BaseActivity that also injects @ViewInject fields and binds @OnClick methods right after
 * setContentView, i.e. before initData/findViews/showContent. Screens that only override onCreate
 * (and use the annotations) get empty initData/findViews/showContent.
 */
public abstract class SimpleBaseActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewInjector.inject(this, getWindow().getDecorView());
    }

    /**
     * 提示信息(Toast)
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void showContent() {
    }
}
