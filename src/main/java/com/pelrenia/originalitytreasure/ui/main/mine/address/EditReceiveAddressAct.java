/*
 * Lets the user change an existing delivery address and saves it through APIClient.updateReceiver.
 * initData takes the ReceiveAddress from the "data" extra, findViews binds the header and fields,
 * and showContent writes the stored values into the fields. Tapping save runs the same four checks
 * as the add screen. On success it copies the field values into that same object and sends it. The
 * request handler is kept in mHttpHandler so a newer request or onDestroy can cancel it. A
 * successful reply closes the screen through editSuccess with RESULT_OK.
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
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

/**
 * 功能描述：编辑收货人信息
 */
public class EditReceiveAddressAct extends BaseActivity implements View.OnClickListener {
    private HeaderView headerView;
    private EditText nameET;//收货人
    private EditText addressET;//详细地址
    private EditText postcodeET;//邮编
    private EditText telET;//电话

    /**
     * This object is read in initData, shown in showContent, and overwritten in place by onClick
     * before it is sent.
     */
    private ReceiveAddress receiveAddress;

    public static Intent newIntent(Context context, ReceiveAddress receiveAddress) {
        Intent itn = new Intent(context, EditReceiveAddressAct.class);
        itn.putExtra("data", receiveAddress);
        return itn;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_edit_receiver_address;
    }

    @Override
    protected void initData() {
        receiveAddress = (ReceiveAddress) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.THREE_TEXT);
        headerView.setTitle(R.string.header_title_edit_receive_address);
        headerView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The activity itself is the save listener; its onClick below does the save.
        headerView.setRightTV(R.string.header_view_save, this);

        nameET = (EditText) findViewById(R.id.edit_receive_address_name);
        addressET = (EditText) findViewById(R.id.edit_receive_address_address);
        postcodeET = (EditText) findViewById(R.id.edit_receive_address_postcode);
        telET = (EditText) findViewById(R.id.edit_receive_address_tel);
    }

    @Override
    protected void showContent() {
        // This needs initData and findViews to have run first, since it uses both receiveAddress
        // and the views.
        nameET.append(receiveAddress.getName());
        addressET.append(receiveAddress.getAddress());
        postcodeET.append(receiveAddress.getPostcode());
        telET.append(receiveAddress.getTel());
    }

    @Override
    public void onClick(View v) {
        String name = nameET.getText().toString();
        String address = addressET.getText().toString();
        String postcode = postcodeET.getText().toString();
        String tel = telET.getText().toString();

        // Same short-circuit order as the add screen: name, phone, address, postcode. Only the
        // first failing field's toast is shown.
        if (!checkName(name) || !checkTelPhone(tel) || !checkAddress(address) || !checkPostCode(postcode)) {
            return;
        }
        // The object is changed only after all checks pass, so a failed check leaves the stored
        // values untouched.
        receiveAddress.setName(name);
        receiveAddress.setAddress(address);
        receiveAddress.setTel(tel);
        receiveAddress.setPostcode(postcode);
        updateReceiveAddress(receiveAddress);
    }

    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.tip_empty);
            return false;
        }
        // A name of 41 characters fails here with tip_length_username, before the pattern check.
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

    private boolean checkTelPhone(String tel) {
        if (TextUtils.isEmpty(tel)) {
            showToast(R.string.tip_empty);
            return false;
        }
        // A number passes if either the phone pattern or the mobile pattern matches.
        if (!RegexUtil.isPhone(tel) && !RegexUtil.isMobileNum(tel)) {
            showToast(R.string.tip_format_tel_phone);
            return false;
        }

        return true;
    }

    private boolean checkAddress(String address) {
        // Only emptiness is checked; there is no length limit.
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
        // Length is checked before the pattern, so "1234567" gets tip_count_postCode and never
        // reaches isZipCode.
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

    private void updateReceiveAddress(ReceiveAddress receiveAddress) {
        APIClient.updateReceiver(receiveAddress, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels any update that is still running before this handler takes its place.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                hideLoadingView();
                LogUtils.d(s);
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either outcome, clearing the reference and hiding the loading view.
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int i, String s) {
                StringResponse response;
                try {
                    // Parsing and checking are kept in their own try. On an exception the method
                    // returns before response is used.
                    response = new Gson().fromJson(s, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // Any status other than success is turned into a message by
                // StatusMsg.getStatusMsg; this screen has no separate login branch.
                if (response.isSuccess()) {
                    editSuccess();
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    /**
     * Returns the same RESULT_OK with "result" = true that the add screen returns, so a caller can
     * handle both screens alike.
     */
    private void editSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the handler of the request that is running, or null.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending update when the activity is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
