/*
 * Form page that creates a person applicant from a name and an ID card number, then attaches it to
 * a business record. On save it checks the name, then the card number, and posts a new applicant
 * of type "1". On status "1" it stores the returned ID and sends a bind request chosen by
 * businessType. Both requests share mHttpHandler, so each one cancels any request still running. A
 * successful bind sets RESULT_OK and closes the page. businessType and businessId come from the
 * fragment arguments.
 */
package com.pelrenia.originalitytreasure.copyright;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.model.Applicant;

import org.json.JSONObject;

public class CopyrightAddPersonFrag extends BaseFragment {
    /**
     * Applicant type code for a person; the company page sends "2".
     */
    private static final String ADD_TYPE_PERSON = "1";
    @ViewInject(R.id.btn_person_save)
    Button save;
    @ViewInject(R.id.applicant_per_add)
    EditText name;
    @ViewInject(R.id.id_card_add)
    EditText idCard;
    /**
     * Built on a valid save. The add handler later writes the server ID into it, and the bind
     * request sends it.
     */
    private Applicant proposer;
    private String contactName;// 姓名
    private AsyncHttpResponseHandler mHttpHandler;
    private String businessType;
    private String businessId;

    @Override
    protected int getContentView() {
        return R.layout.activity_person_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; the owner activity sets them from its intent extras.
        Bundle bundle = getArguments();
        businessType = bundle.getString("businessType");
        businessId = bundle.getString("businessId");
    }

    @OnClick(R.id.btn_person_save)
    public void action(View v) {
        // Trimmed so that spaces alone count as empty and don't count toward the 40-character
        // limit, which is stricter than the company page's 60.
        contactName = name.getText().toString().trim();
        if (TextUtils.isEmpty(contactName)) {
            showShortToast("请填写姓名");
            // Each failed check shows a toast and reopens the keyboard on the field at fault,
            // stopping at the first failure.
            KeyboardUtil.showSoftInputDelay(name, contactName.length());
        } else if (contactName.length() > 40) {
            showShortToast("姓名最多40个字");
            KeyboardUtil.showSoftInputDelay(name, contactName.length());
        } else if (!RegexUtil.isPersonName(contactName)) {
            showShortToast(getString(R.string.person_name_format_tip));
            KeyboardUtil.showSoftInputDelay(name, contactName.length());
        } else {
            // The card number is read only after the name passes all three checks, so name errors
            // are always reported first.
            String recIdCard = idCard.getText().toString().trim();
            if (TextUtils.isEmpty(recIdCard)) {
                showShortToast("请填写身份证号");
                KeyboardUtil.showSoftInputDelay(idCard, recIdCard.length());
            } else if (!RegexUtil.isID_Card(recIdCard)) {
                showShortToast("身份证号格式有误");
                KeyboardUtil.showSoftInputDelay(idCard, recIdCard.length());
            } else {
                proposer = new Applicant();
                proposer.setApplicantName(contactName);
                proposer.setType(ADD_TYPE_PERSON);
                // A person carries the card number; the company page sends an empty one.
                proposer.setCardnum(recIdCard);
                submit(proposer);
            }

        }

    }

    private void submit(Applicant mProposer) {
        // Only action calls this, right after setting proposer, so the field and the argument are
        // the same object.
        APIClient.addApplicant(proposer, new AddPersonHandler());

    }

    /*
     * 把新建的个人申请人绑定到对应的业务（版权/证书/专利）
     */
    private void bindApplicantToBusiness() {
        if ("copyright".equals(businessType))
            APIClient.submitApplicantCopyright(proposer, businessId, new BindProposerBusiness());
        else if ("certification".equals(businessType)) {
            // The certification call passes null for its third argument, the same as the company
            // page.
            APIClient.updateCertifiInfo(businessId, proposer, null, new BindProposerBusiness());
        } else if ("patent".equals(businessType)) {
            APIClient.submitApplicantPatent(proposer, businessId, new BindProposerBusiness());
        }

    }

    /**
     * 添加个人申请人
     */
    private class AddPersonHandler extends AsyncHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            // Runs before sending: it cancels any tracked request, registers this one and shows
            // the loader.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            // Clearing the shared handler means the next request has nothing to cancel. This runs
            // after both success and failure.
            mHttpHandler = null;
            hideLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {

            String contactID;

            try {
                JSONObject jsonObject = new JSONObject(content);
                // Only the string "1" counts as success. Other statuses are parsed to int for
                // StatusMsg, and a status that isn't a number ends in the catch with a format
                // error.
                if ("1".equals(jsonObject.getString("status"))) {
                    contactID = jsonObject.getString("id");
                    // The returned ID is set on proposer before the bind, because the bind request
                    // sends that object.
                    proposer.setId(contactID);
                    bindApplicantToBusiness();
                } else
                    showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jsonObject.getString("status")), jsonObject.getString("msg")));
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.data_format_error);
            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A network failure only shows a toast. The next tap rebuilds the applicant from the
            // fields.
            showShortToast(R.string.load_server_failure);
        }
    }

    private class BindProposerBusiness extends AsyncHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
            hideLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            StringResponse response;
            try {
                Gson gson = new Gson();
                // Parsed as a StringResponse and checked by ResponseUtil. Any exception shows a
                // format error and returns before the success check.
                response = gson.fromJson(content, new TypeToken<StringResponse>() {
                }.getType());
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.data_format_error);
                return;
            }

            // Only a successful bind sets RESULT_OK and closes the page. Otherwise the server
            // message is shown and the form stays open.
            if (response.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
        }

        @Override
        public void onFailure(Throwable error, String content) {
            showShortToast(R.string.load_server_failure);
        }
    }
}
