/*
 * Asks the user to redraw the stored gesture pattern, or else enter the login password, before
 * opening GestureEditAct to set a new pattern. The stored pattern is passed to GestureContentView,
 * which calls back with checkedSuccess or checkedFail. Gesture failures count toward five, and the
 * fifth logs the user out and offers the login screen. The login-password path compares an MD5 of
 * the input with the logged-in user's stored hash, allows three wrong tries, and then blocks that
 * path for three hours using a timestamp kept in preferences. When GestureEditAct returns
 * RESULT_OK, this screen finishes with RESULT_OK as well.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.MD5;

import java.util.Date;

/**
 * Activity:验证原手势密码
 */
public class GestureModifyAct extends BaseActivity implements View.OnClickListener {

    /**
     * Both success paths, a correct redraw and a correct login password, open GestureEditAct with
     * this code.
     */
    private static final int REQUEST_CODE_RESULT = 0; //请求码：设置手势密码
    private final int WRONG_GESTURE_COUNT_MAX = 5; //手势密码验证失败最大次数
    /**
     * Besides capping login-password tries, this value also serves as the lock length in hours in
     * the time checks below.
     */
    private final int WRONG_LOGIN_COUNT_MAX = 3; //登录密码验证失败最大次数

    // 手势密码输入界面右侧展示父布局
    private FrameLayout mGestureContainer;

    // 手势密码右侧的手势密码View
    private GestureContentView mGestureContentView;

    // 忘记原手势密码
    private TextView mTextForgetPwd;

    // 表头提示
    private TextView mTextTip;

    // 验证失败次数及时间
    private int wrongGestureCount;
    private int wrongLoginPwdCount;
    /**
     * Milliseconds since the epoch, stored as a string; it is empty when no lock is recorded.
     */
    private String wrongLoginPwdTime;

    private LoginUser loginUser;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, GestureModifyAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_gesture_modify;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) this.findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.setting_verify_gesture_password);
        headerView.setLeftListener(new BackListener());

        mTextTip = (TextView) this.findViewById(R.id.tv_verify_gesture_tip);
        mGestureContainer = (FrameLayout) this.findViewById(R.id.fl_verify_gesture_container);
        mTextForgetPwd = (TextView) this.findViewById(R.id.tv_verify_gesture_by_other);

        // The counters and lock time are loaded from preferences once, so attempts carry over
        // between visits to this screen.
        String gesturePassword = App.getPreferencesManager().userGet("gesture_password", "");
        wrongGestureCount = App.getPreferencesManager().userGet("wrongGestureCount_verify", 0);
        wrongLoginPwdCount = App.getPreferencesManager().userGet("wrongLoginPwdCount_verify", 0);
        wrongLoginPwdTime = App.getPreferencesManager().userGet("wrongLoginPwdTime_verify", "");
        // loginUser may be null; the password check then treats every entry as wrong.
        loginUser = Constants.getUserInfo();

        /** 初始化一个显示各个点的viewGroup */
        mGestureContentView = new GestureContentView(this, true, gesturePassword,
                new GestureDrawline.GestureCallBack() {

                    // Empty here, because this screen acts only on the check results, not on the
                    // raw code.
                    @Override
                    public void onGestureCodeInput(String inputCode) {
                    }

                    @Override
                    public void checkedSuccess() {
                        // 验证原手势密码成功
                        mGestureContentView.clearDrawlineState(0L);
                        // Only the stored gesture counter is zeroed; the wrongGestureCount field
                        // keeps its value.
                        App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);
                        // 前往设置手势密码界面
                        startActivityForResult(GestureEditAct.newIntent(GestureModifyAct.this), REQUEST_CODE_RESULT);
                    }

                    @Override
                    public void checkedFail() {
                        // 手势密码验证错误
                        mGestureContentView.clearDrawlineState(100L);
                        // Starting from 0, the first four failures leave 4, 3, 2 and 1 tries and
                        // save the count, while the fifth leaves 0 and leads to logout. A
                        // difference below zero matches neither branch.
                        wrongGestureCount++;
                        if (WRONG_GESTURE_COUNT_MAX - wrongGestureCount > 0) {
                            App.getPreferencesManager().userSave("wrongGestureCount_verify", wrongGestureCount);
                            mTextTip.setText(String.format(
                                    getString(R.string.setting_tip_verify_false),
                                    WRONG_GESTURE_COUNT_MAX - wrongGestureCount));
                            mTextTip.setTextColor(Color.parseColor("#cc3333"));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(GestureModifyAct.this, R.anim.shake);
                            mTextTip.startAnimation(shakeAnimation);
                        } else if (WRONG_GESTURE_COUNT_MAX - wrongGestureCount == 0) {
                            mTextTip.setText(String.format(
                                    getString(R.string.setting_tip_verify_false),
                                    WRONG_GESTURE_COUNT_MAX - wrongGestureCount));
                            mTextTip.setTextColor(Color.parseColor("#cc3333"));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(GestureModifyAct.this, R.anim.shake);
                            mTextTip.startAnimation(shakeAnimation);
                            // Confirming this dialog opens the login screen; the logout below runs
                            // right away whether or not the dialog is confirmed, so success only
                            // logs out again if hashLogin still reports a login.
                            AlertDialogUtil.showMsgConfirmDialog(GestureModifyAct.this,
                                    getResources().getString(R.string.setting_tip_verify_failure),
                                    new AlertDialogUtil.ConfirmListener() {
                                        @Override
                                        public void success() {
                                            if(Constants.hashLogin()) {
                                                Constants.logout();
                                            }
                                            startActivity(LoginAct.newIntent(GestureModifyAct.this));
                                        }
                                    });
                            // 验证失败后退出登录
                            Constants.logout();
                        }
                    }
                });

        setView();
    }

    private void setView() {
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        mTextTip.setText(R.string.setting_tip_input_old_pwd);
        mTextForgetPwd.setText(R.string.setting_verify_gesture_by_other);
        mTextForgetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.tv_verify_gesture_by_other: {
                // isMeetThreeHours is evaluated twice, and each call reads the current time
                // separately.
                if (isMeetThreeHours() == 1) {
                    clearWrongLoginRecord();
                    wrongLoginPwdCount = 0;
                } else if (isMeetThreeHours() == 2 && !TextUtils.isEmpty(wrongLoginPwdTime)) {
                    long cur = new Date().getTime();
                    long old = Util.String2Long(wrongLoginPwdTime);
                    // Integer division gives whole elapsed hours, so after 1.5 hours it shows 3 -
                    // 1 = 2 hours left to wait.
                    long hours = (cur - old) / (1000 * 60 * 60);
                    showToast(String.format(getResources().getString(R.string.setting_tip_wait_for_hours), WRONG_LOGIN_COUNT_MAX - hours));
                    break;
                }
                // With three or more recorded failures and no active lock, the dialog is not
                // opened.
                if (wrongLoginPwdCount < WRONG_LOGIN_COUNT_MAX) {
                    showInputLoginPwdDialog();
                }
                break;
            }
        }
    }

    /**
     * Any stored timestamp, or a count at the maximum, triggers the clock check; the hour limit
     * reuses WRONG_LOGIN_COUNT_MAX, which is 3.
     */
    private int isMeetThreeHours() {
        int isMeetThreeHours = 0; //1代表登录密码记录时间已超过3小时，2代表还未满3个小时，0代表无计时或还未输完3次
        if (!TextUtils.isEmpty(wrongLoginPwdTime) || wrongLoginPwdCount >= WRONG_LOGIN_COUNT_MAX) {
            long cur = new Date().getTime();
            long old = Util.String2Long(wrongLoginPwdTime);
            long hours = (cur - old) / (1000 * 60 * 60);
            if (hours >= WRONG_LOGIN_COUNT_MAX) isMeetThreeHours = 1;
            else isMeetThreeHours = 2;
        }
        return isMeetThreeHours;
    }

    private void showInputLoginPwdDialog() {
        // The lock is checked again here because this method is also re-entered from the retry
        // dialog after a wrong password.
        if (isMeetThreeHours() == 1) {
            clearWrongLoginRecord();
            wrongLoginPwdCount = 0;
        } else if (isMeetThreeHours() == 2 && !TextUtils.isEmpty(wrongLoginPwdTime)) {
            long cur = new Date().getTime();
            long old = Util.String2Long(wrongLoginPwdTime);
            long hours = (cur - old) / (1000 * 60 * 60);
            showToast(String.format(getResources().getString(R.string.setting_tip_wait_for_hours), WRONG_LOGIN_COUNT_MAX - hours));
            return;
        }

        AlertDialogUtil.showCustomPwdInputDialog(GestureModifyAct.this, R.string.setting_tip_input_login_pwd, new AlertDialogUtil.AlertListener() {
            @Override
            public void onSuccess(String pwd) {
                // Empty input only shows a toast and does not count as a wrong try.
                if (TextUtils.isEmpty(pwd)) {
                    showToast(R.string.setting_tip_input_login_pwd);
                } else {
                    pwd = MD5.getMd5(pwd);
                    // The input is hashed before comparison, so loginUser.getPasswd() must hold
                    // the MD5 form for a match.
                    if (loginUser == null || pwd == null || !pwd.equals(loginUser.getPasswd())) {
                        // For example, tries one and two show 2 and 1 remaining with a dialog that
                        // reopens the input, and the third try records the lock time.
                        wrongLoginPwdCount++;
                        App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", wrongLoginPwdCount);
                        if (wrongLoginPwdCount < WRONG_LOGIN_COUNT_MAX) {
                            AlertDialogUtil.showMsgRightDialog(GestureModifyAct.this,
                                    String.format(getResources().getString(R.string.setting_tip_verify_login_false), WRONG_LOGIN_COUNT_MAX - wrongLoginPwdCount),
                                    getResources().getString(R.string.confirm), Color.parseColor("#cc3333"),
                                    new AlertDialogUtil.ConfirmListener() {

                                        @Override
                                        public void success() {
                                            showInputLoginPwdDialog();
                                        }
                                    });
                        } else if (wrongLoginPwdCount == WRONG_LOGIN_COUNT_MAX) {
                            // The lock time is saved immediately, so the lock holds even if the
                            // dialog is dismissed; confirming it stamps the time again, which
                            // restarts the three hours from that moment.
                            String lockTime = new Date().getTime() + "";
                            App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", lockTime);
                            wrongLoginPwdTime = lockTime;
                            AlertDialogUtil.showMsgConfirmDialog(GestureModifyAct.this,
                                    String.format(getResources().getString(R.string.setting_tip_verify_login_failure), WRONG_LOGIN_COUNT_MAX),
                                    new AlertDialogUtil.ConfirmListener() {

                                        @Override
                                        public void success() {
                                            String time = new Date().getTime() + "";
                                            App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", time);
                                            wrongLoginPwdTime = time;
                                        }
                                    });
                        }
                    } else {
                        // 登录密码验证成功
                        clearWrongLoginRecord();
                        // 前往设置手势密码界面
                        startActivityForResult(GestureEditAct.newIntent(GestureModifyAct.this), REQUEST_CODE_RESULT);
                    }
                }
            }
        });
    }

    /**
     * Clears the stored count, the stored time and the time field; callers that need the count
     * field zeroed set wrongLoginPwdCount themselves.
     */
    private void clearWrongLoginRecord() {
        App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", 0);
        App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", "");
        wrongLoginPwdTime = "";
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GestureEditAct sets RESULT_OK as soon as it opens, so this screen also finishes when the
        // user leaves the edit screen without saving.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    }

}
