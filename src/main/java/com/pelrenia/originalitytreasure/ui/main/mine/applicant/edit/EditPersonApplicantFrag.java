/*
 * Edits a person applicant's name and ID card number from the fragment arguments and sends the
 * whole applicant to the server on Save. The "business_type" argument decides whether the card
 * number is required: with "certification" it must be present and valid, and otherwise it may be
 * left blank. AddResponseHandler tracks the single request in flight so that onDestroy or a newer
 * request can cancel it, and it closes the screen with RESULT_OK when the server returns status
 * "1".
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;

import org.json.JSONObject;

/**
 * 修改个人申请人信息界面
 */
public class EditPersonApplicantFrag extends BaseFragment implements View.OnClickListener {

    private Applicant mApplicant;
    private EditText nameET;
    private EditText cardIdET;
    private AsyncHttpResponseHandler mHttpHandler;
    private String businessType;//申请业务类型


    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_person;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null; checkCard then treats the card number as optional, since only
        // "certification" makes it required.
        businessType = getArguments().getString("business_type");
        mApplicant = (Applicant) getArguments().getSerializable("applicant");
        if (mApplicant == null) {
            showShortToast(R.string.tip_load_applicant_fail);
            finish();
        } else {
            // A stored card number of the literal "empty" is shown as a blank field.
            if ("empty".equals(mApplicant.getCardnum())) {
                mApplicant.setCardnum("");
            }
            initView(view);
        }
    }

    private void initView(View view) {
        nameET = (EditText) view.findViewById(R.id.et_applicant_person_name);
        cardIdET = (EditText) view.findViewById(R.id.et_applicant_person_card_id);
        Button saveBtn = (Button) view.findViewById(R.id.btn_applicant_person_save);
        saveBtn.setOnClickListener(this);
        nameET.setText(mApplicant.getApplicantName());
        cardIdET.setText(mApplicant.getCardnum());
    }

    @Override
    public void onClick(View view) {
        String name = nameET.getText().toString();
        String cardId = cardIdET.getText().toString();
        // The && means checkCard runs only after the name passes, so at most one toast appears per
        // tap.
        if (checkName(name) && checkCard(cardId)) {
            mApplicant.setApplicantName(name);
            mApplicant.setCardnum(cardId);
            update(mApplicant);
        }
    }

    /**
     * Accepts 1 to 40 characters matching the person-name pattern, which is stricter than the
     * business screen's 60-character rule that also accepts company names.
     */
    private boolean checkName(String name) {
        boolean valid = false;
        if (TextUtils.isEmpty(name)) {
            showShortToast(R.string.tip_empty);
        } else if (name.length() > 40) {
            showShortToast(R.string.tip_length_username);
        } else if (!RegexUtil.isPersonName(name)) {
            showShortToast(R.string.tip_format_username);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Example: with any type other than "certification", a blank field returns true and the blank
     * is saved; with "certification", the same input shows tip_empty and returns false. A
     * non-blank value must match the ID card pattern in both cases.
     */
    private boolean checkCard(String cardId) {
        boolean valid = false;
        if ("certification".equals(businessType)) {//认证业务时，身份证是必填的
            if (TextUtils.isEmpty(cardId)) {
                showShortToast(R.string.tip_empty);
                return valid;
            } else {
                if (!RegexUtil.isID_Card(cardId)) {
                    showShortToast(R.string.tip_format_card_id);
                } else {
                    valid = true;
                }
            }
        } else {
            if (TextUtils.isEmpty(cardId)) {
                return true;
            } else {
                if (!RegexUtil.isID_Card(cardId)) {
                    showShortToast(R.string.tip_format_card_id);
                } else {
                    valid = true;
                }
            }
        }
        return valid;

    }


    private void update(Applicant applicant) {
        APIClient.updateApplicant(applicant, new AddResponseHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    private class AddResponseHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancels any earlier tracked request before this one takes its place in mHttpHandler.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Status "1" closes with RESULT_OK. Other statuses are parsed as integers for the
                // message lookup, and parse or key errors fall into the catch.
                if ("1".equals(jsonObject.getString("status"))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jsonObject.getString("status")), jsonObject.getString("msg")));
                }
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Clears the field once the request ends, so onDestroy does not cancel a finished
            // handler.
            mHttpHandler = null;
        }
    }
}
