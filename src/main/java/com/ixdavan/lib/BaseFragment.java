/*
 * Base for support-library fragments that inflates the subclass's layout in onCreateView and runs
 * ViewInjector on it, so @ViewInject fields and @OnClick methods are ready by onViewCreated. Each
 * view gets at most one ProgressDialog. showLoadingView creates it lazily, updateLoadingMsg
 * changes its text, hideLoadingView dismisses it, and onDestroyView drops it so the next view gets
 * a new one. The toast, setResult and finish helpers all go through getActivity(), so they need
 * the fragment to be attached.
 */
package com.ixdavan.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment模板：onCreateView中inflate getContentView()的布局，并注入@ViewInject字段、绑定@OnClick方法；
 * 子类在onViewCreated/onActivityCreated中使用控件
 */
public abstract class BaseFragment extends Fragment {

    public static final int RESULT_OK = Activity.RESULT_OK;

    private ProgressDialog mLoadingDialog;

    /**
     * 布局资源ID
     */
    protected abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getContentView(), container, false);
        // Injection runs before the view is returned, so the annotated fields are already set when
        // onViewCreated runs.
        ViewInjector.inject(this, view);
        return view;
    }

    public void showShortToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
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
        // The dialog is created once per view and reused, so repeated calls never stack several
        // dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(message);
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
    public void onDestroyView() {
        hideLoadingView();
        // The dialog is dismissed before the reference is cleared, so a later view builds a dialog
        // for the activity it is then attached to.
        mLoadingDialog = null;
        super.onDestroyView();
    }

    /**
     * 设置所在Activity的结果
     */
    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    /**
     * 关闭所在Activity
     */
    public void finish() {
        getActivity().finish();
    }
}
