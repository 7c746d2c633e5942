/*
 * Lets a user reset a forgotten password in two stages. A ViewPager offers a mobile page and an
 * email page, and two menu labels are kept in step with the selected page. Once a page fragment
 * has an account name and verification code, it calls setNewPwdView, which hides the pager and
 * shows a new-password form inflated from a ViewStub. Submitting the form hashes the password with
 * MD5 and sends it with the code to the phone or email reset call. The shared mHttpHandler field
 * tracks the reset request in flight, so a new request cancels the old one and onDestroy can
 * cancel it too.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindPwdAct extends BaseActivity implements View.OnClickListener {

    private LinearLayout menuLL;
    private TextView mobileTV;
    private TextView emailTV;

    private ViewPager fragmentsContainer;
    /**
     * Holds the mobile page at index 0 and the email page at index 1; the indexes used in onClick
     * and setMenuView rely on this order.
     */
    private List<Fragment> fragments;

    /**
     * Null until setNewPwdView first inflates the stub; the three form fields below are assigned
     * at the same moment and are null before that.
     */
    private View resetVIew;
    private EditText firstInputPwdET;
    private EditText secondInputPwdET;
    private Button submitNewPwdBtn;

    /**
     * The reset request now in flight, or null; it is set in ResetPwdHandler.onPreExecute and
     * cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, FindPwdAct.class);

        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_find_pwd;
    }

    @Override
    protected void initData() {
        // The adapter hands out these exact instances, so the list must be filled before the pager
        // asks for its pages.
        fragments = new ArrayList<Fragment>();
        fragments.add(new FindPwdByMobileFrag());
        fragments.add(new FindPwdByEmailFrag());
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_forget_pwd);
        headerView.setLeftListener(new BackListener());

        menuLL = (LinearLayout) findViewById(R.id.ll_find_pwd_menu);
        mobileTV = (TextView) findViewById(R.id.tv_find_pwd_mobile);
        mobileTV.setOnClickListener(this);
        emailTV = (TextView) findViewById(R.id.tv_find_pwd_email);
        emailTV.setOnClickListener(this);

        fragmentsContainer = (ViewPager) findViewById(R.id.vp_find_pwd);
        fragmentsContainer.setAdapter(new FindPwdAdapter(getSupportFragmentManager()));
        // Keeps the menu highlight in step when the user swipes between pages instead of tapping a
        // label.
        fragmentsContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setMenuView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void showContent() {
        // Also highlights the mobile label directly, because setting page 0 while it is already
        // the current page does not report a selection to the listener.
        changeFragment(0);
    }

    /**
     * Called by a page fragment with the account it verified; isMobile picks the phone or the
     * email reset call. Hides the menu and pager and shows the new-password form in their place.
     */
    public void setNewPwdView(final String userName, final String verifyCode, final boolean isMobile) {
        menuLL.setVisibility(View.GONE);
        fragmentsContainer.setVisibility(View.GONE);

        // A ViewStub can be inflated only once and then leaves the layout, so the form is inflated
        // and its fields are looked up on the first call only; later calls reuse them.
        if (resetVIew == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_find_pwd);
            resetVIew = viewStub.inflate();

            firstInputPwdET = (EditText) resetVIew.findViewById(R.id.et_stub_input_new_pwd_new);
            secondInputPwdET = (EditText) resetVIew.findViewById(R.id.et_stub_input_new_pwd_check);
            submitNewPwdBtn = (Button) resetVIew.findViewById(R.id.btn_stub_input_new_pwd_confirm);
        }
        resetVIew.setVisibility(View.VISIBLE);
        // Set again on every call, so the listener captures this call's userName, verifyCode and
        // isMobile and replaces the values from any earlier call.
        submitNewPwdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(FindPwdAct.this);
                String newPwd = Util.getEditTextContent(firstInputPwdET.getText());
                String checkNewPwd = Util.getEditTextContent(secondInputPwdET.getText());

                // Only the first entry is checked for emptiness and format; the second only has to
                // match it, and any difference shows the mismatch tip instead of sending.
                if (checkPwd(newPwd)) {
                    if (!newPwd.equals(checkNewPwd)) {
                        showToast(R.string.tip_check_pwd_dif_with_new);
                    } else {
                        if (isMobile) {
                            resetPwdByMobile(userName, newPwd, verifyCode);
                        } else {
                            resetPwdByEmail(userName, newPwd, verifyCode);
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns true only for a non-empty password that RegexUtil.isPassword accepts; otherwise it
     * shows the matching tip and returns false.
     */
    private boolean checkPwd(String password) {
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.tip_empty);
        } else if (!RegexUtil.isPassword(password)) {
            showToast(R.string.tip_format_pwd);
        } else {

            return true;
        }

        return false;
    }

    private void resetPwdByMobile(String mobile, String pwd, String verifyCode) {
        // The password goes to the server as its MD5 hash, not as typed text.
        APIClient.forgetPwdByPhone(mobile, MD5.getMd5(pwd), verifyCode, new ResetPwdHandler());
    }

    private void resetPwdByEmail(String email, String pwd, String verifyCode) {
        APIClient.forgetPwdByEmail(email, MD5.getMd5(pwd), verifyCode, new ResetPwdHandler());
    }

    /**
     * Reports success to the calling activity with RESULT_OK and the extra
     * result=reset_pwd_success, then closes this screen.
     */
    private void resetPwdSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result", "reset_pwd_success");
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Shows the server's message; once it is confirmed, hides the form and brings back the menu
     * and pager so the user can request a new code. The form stays inflated for later reuse.
     */
    private void verifyCodeOutOfTime(String tip) {
        AlertDialogUtil.showMsgConfirmDialog(this, tip, new AlertDialogUtil.ConfirmListener() {

            @Override
            public void success() {
                resetVIew.setVisibility(View.GONE);

                menuLL.setVisibility(View.VISIBLE);
                fragmentsContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_find_pwd_mobile:
                changeFragment(0);
                break;
            case R.id.tv_find_pwd_email:
                changeFragment(1);
                break;
        }
    }

    /**
     * Highlights the label and moves the pager; onPageSelected may call setMenuView again with the
     * same index, which only sets the same colours.
     */
    private void changeFragment(int menuIndex) {
        setMenuView(menuIndex);
        fragmentsContainer.setCurrentItem(menuIndex);

    }

    /**
     * Resets both labels to the unchecked colour and then marks one: index 0 marks mobile, and any
     * other index marks email.
     */
    private void setMenuView(int menuIndex) {
        mobileTV.setTextColor(getResources().getColor(R.color.find_pwd_menu_unchecked));
        emailTV.setTextColor(getResources().getColor(R.color.find_pwd_menu_unchecked));

        if (menuIndex == 0) {
            mobileTV.setTextColor(getResources().getColor(R.color.find_pwd_menu_checked));
        } else {
            emailTV.setTextColor(getResources().getColor(R.color.find_pwd_menu_checked));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a reset request that is still in flight when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    /**
     * Serves the prebuilt fragments by position; the page count follows the list size, which is
     * two here.
     */
    private class FindPwdAdapter extends FragmentPagerAdapter {

        public FindPwdAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class ResetPwdHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            // Cancels any earlier reset request before recording this one, so a second submit
            // replaces the first.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;

            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();

            BaseResponse<LoginUser> response;
            try {
                Gson gson = new Gson();
                // The TypeToken carries the generic type BaseResponse<LoginUser>, which a plain
                // class literal cannot express for Gson.
                Type type = new TypeToken<BaseResponse<LoginUser>>() {
                }.getType();
                response = gson.fromJson(content, type);
                // A parse error or a response rejected here lands in the catch block, which shows
                // a format tip and returns before response is read.
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);

                return;
            }

            if (response.isSuccess()) {
                resetPwdSuccess();
            } else {
                // 1031: verify code has expired
                if (1031 == response.getStatus()) {
                    verifyCodeOutOfTime(response.getMsg());
                } else {
                    // Any other failure status shows a message that StatusMsg picks from the
                    // status code and the server message.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            hideLoadingView();
            // Network or HTTP errors show one generic tip, and the body is not read.
            showToast(R.string.tip_http_request_error);
        }

        @Override
        public void onFinish() {
            // Clears the shared reference after success and failure alike.
            mHttpHandler = null;
        }
    }
}
