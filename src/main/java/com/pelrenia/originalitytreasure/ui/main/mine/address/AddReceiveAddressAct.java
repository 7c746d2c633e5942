/*
 * Shows a form for a new delivery address and sends it to the server when the user taps save. The
 * header's left text cancels with RESULT_CANCELED, and its right text reads the four fields and
 * runs the four checks in turn. A valid entry becomes a ReceiveAddress and goes to
 * APIClient.AddRecAddress. The response handler keeps itself in mHttpHandler while the request is
 * running, so a newer request or onDestroy can cancel it. A successful reply finishes the screen
 * with RESULT_OK and a boolean "result" extra.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.address;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

/**
 * 功能描述：添加收货人信息
 */
public class AddReceiveAddressAct extends BaseActivity {
    private HeaderView headerView;

    private EditText nameET;//收货人
    private EditText addressET;//详细地址
    private EditText postcodeET;//邮编
    private EditText telET;//电话

    /**
     * The intent carries no extras; the caller learns the outcome from the result code.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AddReceiveAddressAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_add_receiver_address;
    }

    @Override
    public void initData() {

    }

    @Override
    public void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        // THREE_TEXT gives a cancel text on the left, a title, and a save text on the right.
        headerView.init(HeaderView.HeaderStyle.THREE_TEXT);
        headerView.setTitle(R.string.header_title_add_receive_address);
        headerView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        headerView.setRightTV(R.string.header_view_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameET.getText().toString();
                String tel = telET.getText().toString();
                String address = addressET.getText().toString();
                String postcode = postcodeET.getText().toString();

                // The checks run in order name, phone, address, postcode and stop at the first
                // failure, so only that field's toast appears. For example, an empty name shows
                // tip_empty and the phone is never checked.
                if (!checkName(name) || !checkTelPhone(tel) || !checkAddress(address) || !checkPostCode(postcode)) {
                    return;
                }
                // The constructor takes name, address, tel, postcode, which is a different order
                // from the order the fields are read above.
                ReceiveAddress receiveAddress = new ReceiveAddress(name, address, tel, postcode);
                saveReceiveAddress(receiveAddress);
            }
        });

        // The save listener is registered before these lookups, but it reads the fields only on
        // click, after they are assigned.
        nameET = (EditText) findViewById(R.id.add_receive_address_name);
        addressET = (EditText) findViewById(R.id.add_receive_address_address);
        postcodeET = (EditText) findViewById(R.id.add_receive_address_postcode);
        telET = (EditText) findViewById(R.id.add_receive_address_tel);
    }

    @Override
    public void showContent() {

    }

    /**
     * The name must be non-empty, at most 40 characters (41 fails with tip_length_username) and
     * match RegexUtil.isPersonName, checked in that order.
     */
    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.tip_empty);
            return false;
        }
        if (name.length() > 40) {
            showToast(R.string.tip_length_username);
            return false;
        }
        if (!RegexUtil.isPersonName(name)) {
            showToast(R.string.tip_format_receiver_name);
            return false;
        }

        return true;
    }

    /**
     * A number passes if it matches either the phone pattern or the mobile pattern.
     */
    private boolean checkTelPhone(String tel) {
        if (TextUtils.isEmpty(tel)) {
            showToast(R.string.tip_empty);
            return false;
        }
        if (!RegexUtil.isPhone(tel) && !RegexUtil.isMobileNum(tel)) {
            showToast(R.string.tip_format_tel_phone);
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked; there is no length limit.
     */
    private boolean checkAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            showToast(R.string.tip_empty);
            return false;
        }

        return true;
    }

    private boolean checkPostCode(String postCode) {
        if (TextUtils.isEmpty(postCode)) {
            showToast(R.string.tip_empty);
            return false;
        }
        // Length is checked before the pattern, so "1234567" (7 characters) gets
        // tip_count_postCode rather than the format message.
        if (postCode.length() > 6) {
            showToast(R.string.tip_count_postCode);
            return false;
        }

        if (!RegexUtil.isZipCode(postCode)) {
            showToast(R.string.tip_format_postCode);
            return false;
        }

        return true;
    }


    private void saveReceiveAddress(ReceiveAddress receiveAddress) {
        APIClient.AddRecAddress(receiveAddress, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels any save that is still running before this one takes its place, so only
                // one request is tracked at a time.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, clearing the reference so onDestroy has nothing
                // left to cancel.
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // A network failure logs the body, shows a toast and leaves the form open for
                // another try.
                LogUtils.d(s);
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onSuccess(int i, String s) {
                // Any exception from parsing, checking or handling the response is logged and
                // shown as a data format error message. The screen stays open.
                try {
                    StringResponse response = new Gson().fromJson(s, StringResponse.class);
                    // Any exception thrown here or below is handled by the catch, which shows
                    // tip_data_format_error.
                    ResponseUtil.checkResponse(response);

                    // On success the server's message is shown and the screen closes with
                    // RESULT_OK and "result" set to true.
                    if (response.isSuccess()) {
                        showToast(response.getMsg());
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A not-logged-in status opens the login screen on top of this one. The
                        // form stays open underneath, and no result is set.
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(AddReceiveAddressAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }
        });
    }

    /**
     * Holds the handler of the request that is running, or null when no request is running.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending save when the activity is destroyed, so its callbacks do not touch the
        // finished screen.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
