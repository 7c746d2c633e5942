/*
 * A FragmentActivity base that fixes the start-up order of its subclasses and gives them toasts
 * and one shared loading dialog. onCreate sets mContext, inflates the layout from
 * getContentViewResId, then calls initData, findViews and showContent in that order, so views can
 * be looked up only from findViews on. The loading dialog is built on first use, reused for every
 * later show, and dismissed again in onDestroy.
 */
package com.pelrenia.uimodule.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * 界面模板：onCreate中依次 setContentView(getContentViewResId())、initData()(读取Intent等数据)、
 * findViews()(查找并设置控件)、showContent()(显示内容、开始加载)
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;
    /**
     * Stays null until the first showLoadingView call, which is why the update and hide methods
     * check for null before touching it.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before findViews runs, or findViewById in subclasses would find
        // nothing.
        setContentView(getContentViewResId());
        initData();
        findViews();
        showContent();
    }

    /**
     * 布局资源ID
     */
    protected abstract int getContentViewResId();

    /**
     * 初始化数据，在findViews之前
     */
    protected abstract void initData();

    /**
     * 查找控件
     */
    protected abstract void findViews();

    /**
     * 显示内容
     */
    protected abstract void showContent();

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载框(“加载中...”)
     */
    public void showLoadingView() {
        showLoadingView("加载中...");
    }

    public void showLoadingView(int resId) {
        showLoadingView(getString(resId));
    }

    /**
     * 显示加载框，已显示时只更新文字
     */
    public void showLoadingView(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(message);
        // A second call while the dialog is visible only swaps the message, so nested loads never
        // stack dialogs.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 更新正在显示的加载框的文字
     */
    public void updateLoadingMsg(String message) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.setMessage(message);
        }
    }

    public void hideLoadingView() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a visible dialog from being left attached to the
        // destroyed activity's window.
        hideLoadingView();
        super.onDestroy();
    }

    /**
     * 返回按钮：关闭当前界面
     */
    public class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // BackListener is an inner class, so this finishes the enclosing activity instance it
            // was created from.
            finish();
        }
    }
}
