/*
 * Adds a personal applicant: on the save click it checks the name and ID-card number and, if both
 * pass, sends an Applicant of type "1" through APIClient. The "business_type" argument decides
 * whether the ID number is required ("certification") or may be left empty. AddResponseHandler
 * tracks the request in mHttpHandler so that onDestroy can cancel it, and finishes the screen with
 * RESULT_OK when the server reports status "1".
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;

import org.json.JSONObject;

public class AddPersonApplicantFrag extends BaseFragment implements
        View.OnClickListener {

    private EditText nameET;
    private EditText cardIdET;
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Read from the "business_type" argument; only the value "certification" makes the ID number
     * mandatory in checkCard.
     */
    private String businessType;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        businessType = getArguments().getString("business_type");
        initView(view);
    }

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_person;
    }

    private void initView(View view) {
        nameET = (EditText) view.findViewById(R.id.et_applicant_person_name);
        cardIdET = (EditText) view.findViewById(R.id.et_applicant_person_card_id);
        Button saveBtn = (Button) view.findViewById(R.id.btn_applicant_person_save);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        String name = nameET.getText().toString();
        String cardId = cardIdET.getText().toString();
        // Because of the short-circuit, checkCard runs only when checkName passes, so one click
        // shows at most one validation toast.
        if (checkName(name) && checkCard(cardId)) {
            Applicant applicant = new Applicant();
            applicant.setApplicantName(name);
            applicant.setCardnum(cardId);
            applicant.setType("1");
            save(applicant);
        }
    }

    /**
     * Accepts a non-empty name of at most 40 characters that matches the person-name pattern; each
     * failed check shows its own toast.
     */
    private boolean checkName(String name) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            showShortToast(R.string.tip_empty);
        } else if (name.length() > 40) {
            showShortToast(R.string.tip_length_username);
        } else if (!RegexUtil.isPersonName(name)) {
            showShortToast(R.string.tip_format_username);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Trace: with "certification", an empty ID shows the empty toast and returns false, while a
     * non-empty ID falls through to the final pattern check. With any other type, an empty ID
     * returns true at once, a non-matching ID shows the format toast, and a matching ID passes the
     * final check again and returns true.
     */
    private boolean checkCard(String cardId) {
        boolean result = false;
        if ("certification".equals(businessType)) { // 认证时必填
            if (TextUtils.isEmpty(cardId)) {
                showShortToast(R.string.tip_empty);
                return result;
            }
        } else { // 其他业务可不填
            if (!TextUtils.isEmpty(cardId)) {
                if (!RegexUtil.isID_Card(cardId)) {
                    showShortToast(R.string.tip_format_card_id);
                    return result;
                }
            } else {
                return true;
            }
        }
        if (!RegexUtil.isID_Card(cardId)) {
            showShortToast(R.string.tip_format_card_id);
        } else {
            result = true;
        }
        return result;
    }

    private void save(Applicant applicant) {
        APIClient.addApplicant(applicant, new AddResponseHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
    }

    /**
     * Handles the add-applicant response. onPreExecute cancels any earlier request and registers
     * this one so that onDestroy can cancel it.
     */
    private class AddResponseHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
            super.onFinish();
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            LogUtils.d(s);
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }

        @Override
        public void onSuccess(int i, String s) {
            hideLoadingView();
            try {
                JSONObject jo = NBSJSONObjectInstrumentation.init(s);
                String status = jo.getString("status");
                // Status "1" closes with RESULT_OK. Other statuses are mapped through StatusMsg,
                // and unparseable JSON or a non-numeric status shows the data-format toast.
                if ("1".equals(status)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jo.getString("status")),
                            jo.getString("msg")));
                }
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
            }
        }
    }
}
