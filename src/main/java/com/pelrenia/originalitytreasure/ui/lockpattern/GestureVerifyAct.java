/*
 * Verifies the user's stored gesture pattern, either as a lock screen or, when started with
 * isCloseLock set, as the check before the gesture lock is turned off. findViews reads the stored
 * pattern and the persisted error counters, then builds a GestureContentView whose callback
 * handles matches and misses. setView attaches that view and fills in the user's phone number and
 * photo. After five wrong gestures the user is logged out. In close mode the login password can
 * stand in for the gesture, with three tries before a three-hour wait that isMeetThreeHours
 * enforces.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.MD5;

import java.util.Date;

public class GestureVerifyAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ManagerLockPatternAct; an OK result from it finishes this screen in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_RESULT = 0;

    private LoginUser loginUser;

    /**
     * True when the screen is started to confirm turning the lock off. It changes the header back
     * button, the bottom link's text and action, the back key, and what a successful check clears.
     */
    private boolean isCloseLock = false;

    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private TextView mTextPhone;
    private TextView mTextForgetPwd;
    private ImageView mImagePhoto;

    //手势密码输入错误的次数上限
    private final int WRONG_GESTURE_COUNT_MAX = 5;
    //登录密码验证错误的次数上限
    private final int WRONG_LOGIN_COUNT_MAX = 3;
    //手势密码输入错误的次数
    private int wrongGestureCount;
    //登录密码输入错误的次数
    private int wrongLoginPwdCount;
    //登录密码错误次数达到上限的时间
    private String wrongLoginPwdTime;

    /**
     * Intent for lock-screen mode: isCloseLock stays false because the extra is absent.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, GestureVerifyAct.class);
        return intent;
    }

    /**
     * Intent that sets isCloseLock; ManagerLockPatternAct passes true before disabling the lock.
     */
    public static Intent newIntent(Context context, boolean isCloseLock) {
        Intent intent = new Intent(context, GestureVerifyAct.class);
        intent.putExtra("isCloseLock", isCloseLock);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_gesture_verify;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        // Read once here; setView and the login-password check use this user, and both skip their
        // work when it is null.
        loginUser = Constants.getUserInfo();
        isCloseLock = getIntent().getBooleanExtra("isCloseLock", false);

        HeaderView headerView = (HeaderView)findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.setting_verify_gesture_password);
        headerView.setLeftListener(new BackListener());
        // As a lock screen there is no header back button, so the only ways out are a correct
        // gesture, the bottom link, or the back key, which goes to the home screen.
        if (!isCloseLock){
            headerView.setLeftLLInVisible();
        }

        mTextTip = (TextView) findViewById(R.id.tv_verify_gesture_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.fl_verify_gesture_container);
        mTextPhone = (TextView) findViewById(R.id.tv_verify_gesture_phone);
        mTextForgetPwd = (TextView) findViewById(R.id.tv_verify_gesture_by_other);
        mImagePhoto = (ImageView) findViewById(R.id.iv_verify_gesture_user_header_photo);

        // The stored gesture password is handed to GestureContentView, which reports the outcome
        // through checkedSuccess or checkedFail.
        String mParamsText = App.getPreferencesManager().userGet("gesture_password", "");

        //获取错误的次数
        wrongGestureCount = App.getPreferencesManager().userGet("wrongGestureCount_verify", 0);
        // Login-password failures and the time the limit was reached are kept across launches, so
        // reopening the screen does not skip the three-hour wait.
        wrongLoginPwdCount = App.getPreferencesManager().userGet("wrongLoginPwdCount_verify", 0);
        wrongLoginPwdTime = App.getPreferencesManager().userGet("wrongLoginPwdTime_verify", "");

        // Callback from the gesture view; onGestureCodeInput is ignored here because only the
        // match result matters.
        mGestureContentView = new GestureContentView(this, true, mParamsText, new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {

            }

            @Override
            public void checkedSuccess() {
                // Turning the lock off: the stored pattern is cleared and has_gesture_track is
                // reset to true.
                if (isCloseLock){
                    App.getPreferencesManager().userSave("gesture_password", "");
                    if (!App.getPreferencesManager().userGet("has_gesture_track", true)) {
                        App.getPreferencesManager().userSave("has_gesture_track", true);
                    }
                }else {
                    // As a lock screen, a match clears the hasClickHome flag if it was set.
                    if (App.getPreferencesManager().userGet("hasClickHome", false)) {
                        App.getPreferencesManager().userSave("hasClickHome", false);
                    }
                }

                //记忆错误的次数改为0
                App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);
                //清除锁屏画面
                mGestureContentView.clearDrawlineState(0L);
                // In close mode setView already set the result to OK, so ManagerLockPatternAct
                // sees an empty pattern and updates itself.
                GestureVerifyAct.this.finish();
            }

            @Override
            public void checkedFail() {
                //清除锁屏画面
                mGestureContentView.clearDrawlineState(100L);
                mTextTip.setVisibility(View.VISIBLE);
                // The counter is loaded from preferences, so misses add up across launches. With a
                // maximum of 5, the fourth miss in total leaves 5 - 4 = 1 and takes the first
                // branch.
                wrongGestureCount++;
                if (WRONG_GESTURE_COUNT_MAX - wrongGestureCount > 0) {
                    App.getPreferencesManager().userSave("wrongGestureCount_verify", wrongGestureCount);
                    mTextTip.setText(String.format(getString(R.string.setting_tip_verify_false),WRONG_GESTURE_COUNT_MAX - wrongGestureCount));
                    mTextTip.setTextColor(Color.parseColor("#cc3333"));

                    // 左右移动动画
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyAct.this, R.anim.shake);
                    mTextTip.startAnimation(shakeAnimation);
                } else if (WRONG_GESTURE_COUNT_MAX - wrongGestureCount == 0) {
                    // 左右移动动画
                    mTextTip.setText(String.format(getString(R.string.setting_tip_verify_false),WRONG_GESTURE_COUNT_MAX - wrongGestureCount));
                    mTextTip.setTextColor(Color.parseColor("#cc3333"));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyAct.this, R.anim.shake);
                    mTextTip.startAnimation(shakeAnimation);
                    // 弹框提示
                    AlertDialogUtil.showMsgConfirmDialog(
                            GestureVerifyAct.this,
                            getResources().getString(R.string.setting_tip_verify_failure),
                            new AlertDialogUtil.ConfirmListener() {
                                @Override
                                public void success() {
                                    // Logout already ran when the dialog was shown, so it runs
                                    // again only if a login is still present.
                                    if (Constants.hashLogin()) {
                                        Constants.logout();
                                    }
                                    startActivity(LoginAct.newIntent(GestureVerifyAct.this));
                                }
                            });
                    Constants.logout();
                }

            }
        });
        // 设置手势解锁显示到哪个布局里面
        setView();
    }


    private void setView() {
        // Places the gesture view inside the container from the layout.
        mGestureContentView.setParentView(mGestureContainer);

        // The bottom link offers another verification method in close mode and gesture management
        // on the lock screen; onClick branches the same way.
        if (isCloseLock){
            mTextForgetPwd.setText(R.string.setting_verify_gesture_by_other);
        }else {
            mTextForgetPwd.setText(R.string.setting_manager_gesture_password);
        }
        mTextForgetPwd.setOnClickListener(this);
        if (loginUser != null) {
            if (!TextUtils.isEmpty(loginUser.getMobile())) {
                // Shown only through getProtectedMobile, which masks the middle digits.
                mTextPhone.setText(getProtectedMobile(loginUser.getMobile()));
            }
            if (!TextUtils.isEmpty(loginUser.getHeadphotoOri())) {
                ImageLoader.getInstance().displayImage(loginUser.getHeadphotoOri(), mImagePhoto, DisplayImageOptionsUtil.picRoundCornerOptions);
            }else {
                // Default picture when the user has no head photo; with no user at all, the image
                // keeps whatever the layout sets.
                mImagePhoto.setImageResource(R.mipmap.icon_lock_pattern_header);
            }
        }
        // Set before any check, so in close mode every way this screen finishes returns RESULT_OK,
        // including back and a correct login password. ManagerLockPatternAct then decides by
        // whether the stored pattern is empty.
        if (isCloseLock){
            setResult(RESULT_OK);
        }

    }


    /**
     * Keeps the first three characters and characters 8 to 11, so 13812345678 becomes 138****5678.
     * Anything under 11 characters yields an empty string, and characters past the eleventh are
     * dropped.
     */
    private String getProtectedMobile(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(phoneNumber.subSequence(0, 3));
        sb.append("****");
        sb.append(phoneNumber.subSequence(7, 11));
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.tv_verify_gesture_by_other:
                // In close mode this link opens the login-password dialog unless the lockout is in
                // force; otherwise it opens ManagerLockPatternAct.
                if (isCloseLock){
                    // A lockout older than three hours resets the count to 0 so the dialog can
                    // open again.
                    if (isMeetThreeHours() == 1) {
                        clearWrongLoginRecord();
                        wrongLoginPwdCount = 0;
                    } else if (isMeetThreeHours() == 2) {
                        if (!TextUtils.isEmpty(wrongLoginPwdTime)) {
                            long currentTime = new Date().getTime();
                            long oldTime = Util.String2Long(wrongLoginPwdTime);
                            // Whole hours since the lockout, rounded down: 90 minutes gives 1, so
                            // the toast says 3 - 1 = 2 hours remain.
                            long waitTime = (currentTime - oldTime) / 3600000L;
                            showToast(String.format(
                                    getResources().getString(R.string.setting_tip_wait_for_hours),
                                    3L - waitTime));
                            break;
                        }
                    }

                    // Reached after state 0, or after state 2 with no stored time; the dialog
                    // opens only while fewer than 3 wrong login passwords are counted.
                    if (wrongLoginPwdCount < WRONG_LOGIN_COUNT_MAX) {
                        showInputLoginPwdDialog();
                    }
                }else {
                    // An OK result from management ends this lock screen in onActivityResult.
                    startActivityForResult(ManagerLockPatternAct.newIntent(this), REQUEST_CODE_RESULT);
                }

                break;
        }

    }

    /**
     * 检测登录密码输入错误是否已经超过3小时
     *
     * @return 0 表示登录密码输入错误次数未超过上限
     * 1 表示登录密码输入错误次数超上限，且已经超过3小时
     * 2 表示登录密码输入错误次数超上限，但是还未过3小时
     */
    private int isMeetThreeHours() {
        // State 0 needs both an empty lockout time and a count under 3. If either condition fails,
        // the elapsed hours decide between 1 (3 or more hours) and 2 (fewer).
        if (TextUtils.isEmpty(wrongLoginPwdTime)
                && wrongLoginPwdCount < WRONG_LOGIN_COUNT_MAX) {
            return 0;
        } else {
            long currentTime = new Date().getTime();
            long oldTime = Util.String2Long(wrongLoginPwdTime);
            // Milliseconds are divided by 3,600,000 and truncated, so 2 hours 59 minutes still
            // counts as 2 and returns 2.
            long waitTime = (currentTime - oldTime) / 3600000L;
            if (waitTime >= 3L) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    private void showInputLoginPwdDialog() {
        // Repeats the lockout check because the dialog is also reopened from its own
        // wrong-password path, not only from onClick.
        if (isMeetThreeHours() == 1) {
            clearWrongLoginRecord();
            wrongLoginPwdCount = 0;
        } else if (isMeetThreeHours() == 2) {
            if (!TextUtils.isEmpty(wrongLoginPwdTime)) {
                long currentTime = new Date().getTime();
                long oldTime = Util.String2Long(wrongLoginPwdTime);
                long waitTime = (currentTime - oldTime) / 3600000L;
                showToast(String.format(getResources().getString(R.string.setting_tip_wait_for_hours),
                                3L - waitTime));
                return;
            }
        }

        // Input dialog for the login password; onSuccess receives the typed text.
        AlertDialogUtil.showCustomPwdInputDialog(this,
                R.string.setting_tip_input_login_pwd,
                new AlertDialogUtil.AlertListener() {

                    @Override
                    public void onSuccess(String content) {
                        // Empty input costs no attempt; the hint is shown and the dialog is not
                        // reopened.
                        if (TextUtils.isEmpty(content)) {
                            showToast(R.string.setting_tip_input_login_pwd);
                            return;
                        }
                        // The typed password is MD5-hashed and compared with the hash stored on
                        // the login user; a null user counts as a mismatch.
                        String new_password = MD5.getMd5(content);
                        if (loginUser != null && new_password != null
                                && new_password.equals(loginUser.getPasswd())) {
                            // Correct login password: the gesture pattern is cleared and the login
                            // lockout record is reset. Unlike checkedSuccess, this path leaves
                            // wrongGestureCount_verify and has_gesture_track untouched.
                            App.getPreferencesManager().userSave("gesture_password", "");
                            clearWrongLoginRecord();
                            GestureVerifyAct.this.finish();
                        } else {
                            // Each miss is saved before any dialog, so it counts even if the
                            // screen is left.
                            wrongLoginPwdCount++;
                            App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", wrongLoginPwdCount);
                            // The first and second misses show the remaining tries (3 - 1 = 2,
                            // then 1), and confirming reopens this dialog.
                            if (wrongLoginPwdCount < WRONG_LOGIN_COUNT_MAX) {
                                AlertDialogUtil.showMsgRightDialog(GestureVerifyAct.this,
                                        String.format(getResources().getString(R.string.setting_tip_verify_login_false),
                                                WRONG_LOGIN_COUNT_MAX - wrongLoginPwdCount),
                                        getResources().getString(R.string.confirm),
                                        Color.parseColor("#cc3333"),
                                        new AlertDialogUtil.ConfirmListener() {

                                            @Override
                                            public void success() {
                                                showInputLoginPwdDialog();
                                            }
                                        });
                            } else if (wrongLoginPwdCount == WRONG_LOGIN_COUNT_MAX) {
                                // On the third miss the lockout starts now, stored as milliseconds
                                // in a string. It is saved and also kept in the field, so
                                // isMeetThreeHours sees it at once.
                                String lockTime = "" + new Date().getTime();
                                App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", lockTime);
                                wrongLoginPwdTime = lockTime;
                                AlertDialogUtil.showMsgConfirmDialog(GestureVerifyAct.this,
                                        String.format(getResources().getString(R.string.setting_tip_verify_login_failure), WRONG_LOGIN_COUNT_MAX),
                                        new AlertDialogUtil.ConfirmListener() {

                                            @Override
                                            public void success() {
                                                // Confirming restarts the lockout from the moment of
                                                // confirmation, so the three hours count from then.
                                                String currentTime = "" + new Date().getTime();
                                                App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", currentTime);
                                                wrongLoginPwdTime = currentTime;
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    /**
     * Resets the persisted count and time, but only the time field in memory; callers that need
     * the count at zero set wrongLoginPwdCount themselves.
     */
    private void clearWrongLoginRecord() {
        App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", 0);
        App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", "");
        wrongLoginPwdTime = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only ManagerLockPatternAct reporting OK finishes this screen; any other result leaves
        // the lock in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void showContent() {

    }

    @Override
    public void onBackPressed() {
        // As a lock screen, back opens the home screen in a new task instead of finishing, so the
        // app stays behind the lock. In close mode it just finishes, still carrying the OK result
        // set in setView.
        if (!isCloseLock){
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
        }else {
            finish();
        }
    }
}
