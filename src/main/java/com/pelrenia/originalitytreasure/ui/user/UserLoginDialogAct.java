/*
 * Shows the act_user_login_dialog layout and does nothing more: it has no data to load, no views
 * to bind and no content to fill, and newIntent builds the Intent that starts it.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;

/**
 * 用户登录前的对话框界面
 *  <br> 包名：com.pelrenia.originalitytreasure.ui.user
 */
public class UserLoginDialogAct extends BaseActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, UserLoginDialogAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_user_login_dialog;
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
