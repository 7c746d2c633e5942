/*
 * Settings screen for the gesture lock, driven by whether the gesture_password preference is
 * empty. The lock toggle launches GestureEditAct to create a pattern, or GestureVerifyAct in close
 * mode to remove one. onActivityResult and onResume bring the toggle and the track and modify rows
 * back in line with the stored value. The track toggle writes has_gesture_track directly, and the
 * modify row opens GestureModifyAct only when a pattern exists.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.widget.TitleValuePairView;

public class ManagerLockPatternAct extends BaseActivity {

    /**
     * Shared by creating and removing a pattern; onActivityResult tells them apart by reading the
     * stored pattern.
     */
    private static final int REQUEST_CODE_EDIT_GESTURE_OK = 0;
    /**
     * Request code for GestureModifyAct; its OK result is passed on to this screen's caller.
     */
    private static final int REQUEST_CODE_RESULT = 1;

    private ToggleButton setGestureLock;
    private TitleValuePairView modifyGestureView;
    private RelativeLayout mGestureTrackLayout;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ManagerLockPatternAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_manager_lock_pattern;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.setting_app_gesture);
        headerView.setLeftListener(new BackListener());

        setGestureLock = (ToggleButton) findViewById(R.id.setting_lock_toggle_button);
        mGestureTrackLayout = (RelativeLayout) findViewById(R.id.rl_setting_track);

        setGestureLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each branch checks the stored pattern first. Setting the toggle from code to
                // match the stored state, as findViews, onResume and onActivityResult do,
                // therefore launches nothing.
                if (isChecked) {
                    //打开手势功能后，跳转到创建手势解锁界面
                    if (TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                        startActivityForResult(GestureEditAct.newIntent(ManagerLockPatternAct.this), REQUEST_CODE_EDIT_GESTURE_OK);
                    }
                } else {
                    //关闭手势功能前，跳转到验证手势密码界面
                    if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                        // Removal needs a correct gesture or login password. GestureVerifyAct
                        // returns OK in this mode however it finishes, so onActivityResult rereads
                        // the pattern to learn the outcome.
                        startActivityForResult(GestureVerifyAct.newIntent(ManagerLockPatternAct.this, true), REQUEST_CODE_EDIT_GESTURE_OK);
                    }
                }
            }
        });
        ToggleButton setGestureTrack = (ToggleButton) findViewById(R.id.setting_lock_track_toggle_button);
        setGestureTrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately with no check; this also fires when findViews unchecks the
                // toggle below.
                if (isChecked) {
                    App.getPreferencesManager().userSave("has_gesture_track", true);
                } else {
                    App.getPreferencesManager().userSave("has_gesture_track", false);
                }
            }
        });

        modifyGestureView = (TitleValuePairView) findViewById(R.id.setting_modify_gesture_pwd);
        modifyGestureView.setTitleClick(R.string.setting_modify_gesture_password, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                    //跳转到修改手势解锁界面
                    startActivityForResult(GestureModifyAct.newIntent(ManagerLockPatternAct.this), REQUEST_CODE_RESULT);
                } else {
                    showToast(R.string.setting_tip_modify_gesture_password);
                }
            }
        });

        // Initial state: with a pattern, the lock toggle is turned on and the track toggle follows
        // has_gesture_track, which defaults to false here. Without a pattern, the track and modify
        // rows are hidden.
        if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
            setGestureLock.setChecked(true);
            if (!App.getPreferencesManager().userGet("has_gesture_track", false)) {
                setGestureTrack.setChecked(false);
            }
        } else {
            mGestureTrackLayout.setVisibility(View.GONE);
            modifyGestureView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_GESTURE_OK:
                    // A stored pattern means creation succeeded or removal was cancelled, so the
                    // rows are shown. An empty pattern means it was removed, and this screen
                    // closes with OK.
                    if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", ""))) {
                        setGestureLock.setChecked(true);
                        mGestureTrackLayout.setVisibility(View.VISIBLE);
                        modifyGestureView.setVisibility(View.VISIBLE);
                    } else {
                        mGestureTrackLayout.setVisibility(View.GONE);
                        modifyGestureView.setVisibility(View.GONE);
                        setGestureLock.setChecked(false);
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case REQUEST_CODE_RESULT:
                    // Passes the modify result upward; a lock-screen GestureVerifyAct that opened
                    // this screen finishes when it gets OK.
                    setResult(RESULT_OK);
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so it also covers results that were not OK. For
        // example, leaving GestureEditAct without saving a pattern would otherwise leave the
        // toggle on. The null checks cover a call before the views are bound.
        if (TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", "")) && mGestureTrackLayout != null && modifyGestureView != null && setGestureLock != null) {
            mGestureTrackLayout.setVisibility(View.GONE);
            modifyGestureView.setVisibility(View.GONE);
            setGestureLock.setChecked(false);
        } else if (!TextUtils.isEmpty(App.getPreferencesManager().userGet("gesture_password", "")) && setGestureLock != null) {
            setGestureLock.setChecked(true);
        }
    }

    @Override
    protected void showContent() {

    }

}
