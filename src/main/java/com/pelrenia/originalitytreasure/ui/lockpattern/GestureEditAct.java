/*
 * Lets the user draw a new gesture pattern twice and, when both draws match, saves it in user
 * preferences. Every draw arrives through the GestureContentView callback. A draw shorter than
 * four characters is rejected with a shaking red tip. The first valid draw is kept in
 * mFirstPassword and shown on the LockIndicator. The second draw either saves the pattern, resets
 * the wrong-attempt counters and finishes, or shows a mismatch tip. mIsFirstInput and
 * mFirstPassword carry the state between draws, and the reset button puts both back to their
 * starting values.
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
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * Activity:设置手势图案密码
 */
public class GestureEditAct extends BaseActivity implements View.OnClickListener {

    // 初始的时候都是状态一的执行流程，若第一次手势绘制失败则不进行密码更新所有状态不发生变化，
    // 若两次绘制手势不一致 则回到状态一，若两次绘制手势一致则更新密码回到状态一，更新密码后绘制正确走状态二
    private boolean mIsFirstInput = true;
    // 第一次输入的密码，以便第二次验证
    private String mFirstPassword = null;
    // 若手势密码的绘制一次不成功可以按按钮清空以前所绘制的痕迹重新开始
    private TextView mTextReset;

    // 手势密码输入界面右侧展示父布局
    private FrameLayout mGestureContainer;

    // 手势密码右侧的手势密码View
    private GestureContentView mGestureContentView;

    // 显示手势轨迹的界面view
    private LockIndicator mLockIndicator;

    // 上部提示框
    private TextView mTextTip;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, GestureEditAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_edit_gesture;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        // The header's left button uses BackListener; since findViews already sets RESULT_OK,
        // leaving that way still reports RESULT_OK to the caller.
        HeaderView headerView = (HeaderView) this.findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.setting_edit_gesture_password);
        headerView.setLeftListener(new BackListener());

        mLockIndicator = (LockIndicator) this.findViewById(R.id.widget_lock_indicator);
        mTextTip = (TextView) this.findViewById(R.id.tv_edit_gesture_tip);
        mTextReset = (TextView) this.findViewById(R.id.tv_edit_gesture_reset);
        mGestureContainer = (FrameLayout) this.findViewById(R.id.fl_edit_gesture_container);
        // 触摸监听
        mTextReset.setOnClickListener(this);

        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, false, "",
                new GestureDrawline.GestureCallBack() {
                    // Only this callback carries logic on this screen; the two check callbacks
                    // below are empty here, unlike in GestureModifyAct.
                    @Override
                    public void onGestureCodeInput(String inputCode) {
                        // An invalid draw returns before mIsFirstInput is changed, so the screen
                        // stays at the same stage and the draw is only cleared.
                        if (!isInputPassValidate(inputCode)) {
                            mTextTip.setText(R.string.setting_tip_lock_pattern_less);
                            mTextTip.setTextColor(Color.parseColor("#cc3333"));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditAct.this, R.anim.shake);
                            mTextTip.startAnimation(shakeAnimation);
                            // 清空选择痕迹
                            mGestureContentView.clearDrawlineState(0L);
                            return;
                        }
                        // After a mismatch, mIsFirstInput stays false and mFirstPassword is kept,
                        // so the next draw is compared with the same first pattern until reset is
                        // pressed.
                        if (mIsFirstInput) {
                            // 首次绘制手势密码
                            mFirstPassword = inputCode;
                            // Shows the first pattern on the LockIndicator so the user can copy it
                            // on the confirming draw.
                            updateCodeList(inputCode);
                            // 首次成功绘制密码提示可以清理然后重新绘制以确认密码
                            mGestureContentView.clearDrawlineState(0L);
                            // 绘制成功之后可以按按钮清空以前所绘制的痕迹重新开始
                            mTextReset.setVisibility(View.VISIBLE);
                            mTextTip.setText(R.string.setting_tip_edit_lock_pattern_again);
                        } else {
                            // 再次绘制手势密码,与初次绘制得相同
                            if (inputCode.equals(mFirstPassword)) {
                                // Writes true only when the key already reads true, or is absent
                                // because the default is true; a stored false is left unchanged.
                                if (App.getPreferencesManager().userGet(
                                        "has_gesture_track", true)) {
                                    App.getPreferencesManager().userSave("has_gesture_track", true);
                                }
                                // The pattern is stored as the raw input code string;
                                // GestureModifyAct later reads this key and hands it to
                                // GestureContentView to check redraws.
                                App.getPreferencesManager().userSave("gesture_password", inputCode);
                                // Zeroing both counters that GestureModifyAct uses means the new
                                // pattern starts with the full number of gesture and
                                // login-password attempts.
                                App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);
                                App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", 0);
                                // 清空选择痕迹
                                mGestureContentView.clearDrawlineState(0L);
                                showToast("设置成功");

                                // GestureModifyAct finishes itself when it receives RESULT_OK from
                                // this screen.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                mTextTip.setText(R.string.setting_tip_edit_lock_pattern_false);
                                mTextTip.setTextColor(Color.parseColor("#cc3333"));
                                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditAct.this, R.anim.shake);
                                mTextTip.startAnimation(shakeAnimation);
                                // 清空选择痕迹
                                mGestureContentView.clearDrawlineState(100L);
                            }
                        }
                        // Reached after a valid first draw and after a mismatch, but not after an
                        // invalid draw or a successful save.
                        mIsFirstInput = false;
                    }

                    @Override
                    public void checkedSuccess() {
                    }

                    @Override
                    public void checkedFail() {
                    }
                });

        // Same conditional write as in the confirm branch: it only sets true when the key already
        // reads true or is missing.
        if (App.getPreferencesManager().userGet("has_gesture_track", true)) {
            App.getPreferencesManager().userSave("has_gesture_track", true);
        }
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        // An empty path clears the indicator so no pattern shows before the first draw.
        updateCodeList("");
        // Set up front, so this screen reports RESULT_OK to its caller however it closes, unless a
        // later setResult call replaces it.
        setResult(RESULT_OK);
    }

    /**
     * <p/>
     * 检查输入的密码是否符合要求
     *
     * @param inputPassword 输入的密码
     * @return 若输入符合规范，返回true; 若为null，或者长度没达到要求，或没有包含足够的点，返回false
     */
    private boolean isInputPassValidate(String inputPassword) {
        // Rejects null or empty codes and codes shorter than four characters; for example, "1234"
        // passes and "123" fails.
        return !(TextUtils.isEmpty(inputPassword) || (inputPassword.length() < 4));
    }

    /**
     * <p/>
     * 绘制密码成功更新选则圆圈
     *
     * @param inputCode
     */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // Reset returns to the first-draw stage: the indicator is cleared, the tip is restored in
        // grey, and the reset button is hidden again until the next valid first draw.
        switch (view.getId()) {
            case R.id.tv_edit_gesture_reset:
                // 若手势密码的绘制一次不成功可以按按钮清空以前所绘制的痕迹重新开始
                updateCodeList("");
                mTextTip.setText(R.string.setting_tip_edit_lock_pattern);
                mTextTip.setTextColor(Color.parseColor("#535353"));
                mTextReset.setVisibility(View.GONE);
                // 还原成初始状态
                mIsFirstInput = true;
                mFirstPassword = null;
                break;
        }
    }

    @Override
    protected void showContent() {

    }

}
