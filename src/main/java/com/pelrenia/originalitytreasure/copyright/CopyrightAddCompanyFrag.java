/*
 * Form page that creates a company applicant from one name field and then attaches it to a
 * business record. On submit it checks the name and posts a new applicant with type "2" and an
 * empty card number. On a status of "1" it stores the returned ID on the proposer and sends a
 * second request chosen by businessType. Both requests share mHttpHandler, so starting one cancels
 * any that is still running. A successful bind reports RESULT_OK and closes the page. The
 * arguments must carry businessType and businessId.
 */
package com.pelrenia.originalitytreasure.copyright;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class CopyrightAddCompanyFrag extends BaseFragment {
    /**
     * Applicant type code sent for companies; the person page sends "1".
     */
    private static final String ADD_TYPE_COMPANY = "2";
    @ViewInject(R.id.applicant_person_company)
    EditText applicant;
    /**
     * Set on a valid submit and read again by bindApplicantToBusiness, so the bind request carries
     * the ID that the add response wrote back.
     */
    private Applicant proposer;
    private String contactName;// 企业名称
    private AsyncHttpResponseHandler mHttpHandler;
    private String businessType;
    private String businessId;

    @Override
    protected int getContentView() {
        return R.layout.activity_company_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; the owner activity passes its intent extras as this
        // fragment's arguments.
        Bundle bundle = getArguments();
        businessType = bundle.getString("businessType");
        businessId = bundle.getString("businessId");
    }

    @OnClick(R.id.submit)
    public void action(View view) {
        // Trimmed so that spaces alone count as empty and don't count toward the 60-character
        // limit.
        contactName = applicant.getText().toString().trim();
        if (TextUtils.isEmpty(contactName)) {
            showShortToast("请填写企业名称");
            // Each failed check shows a toast and reopens the keyboard on the field. The checks
            // stop at the first failure, in this order: empty, too long, then format.
            KeyboardUtil.showSoftInputDelay(applicant, contactName.length());
        } else if (contactName.length() > 60) {
            showShortToast("企业名称最多60个字");
            KeyboardUtil.showSoftInputDelay(applicant, contactName.length());
        } else if (!RegexUtil.isCompanyName(contactName)) {
            showShortToast(getString(R.string.company_name_format_tip));
            KeyboardUtil.showSoftInputDelay(applicant, contactName.length());
        } else {
            proposer = new Applicant();
            proposer.setApplicantName(contactName);
            proposer.setCardnum("");
            proposer.setType(ADD_TYPE_COMPANY);
            submit(proposer);
        }

    }

    private void submit(Applicant mProposer) {
        APIClient.addApplicant(mProposer, new AddCompanyHandler());

    }

    /*
     * 把新建的企业申请人绑定到对应的业务（版权/证书/专利）
     */
    private void bindApplicantToBusiness() {
        if ("copyright".equals(businessType))
            APIClient.submitApplicantCopyright(proposer, businessId, new BindBusinessCompanyHandler());
        else if ("certification".equals(businessType)) {
            APIClient.updateCertifiInfo(businessId, proposer, null, new BindBusinessCompanyHandler());
        } else if ("patent".equals(businessType)) {
            APIClient.submitApplicantPatent(proposer, businessId, new BindBusinessCompanyHandler());
        }
    }

    /**
     * 添加企业
     */
    private class AddCompanyHandler extends AsyncHttpResponseHandler {

        /**
         * Runs before the request goes out: it cancels whatever request is tracked, then registers
         * this one and shows the loader.
         */
        @Override
        protected void onPreExecute() {
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            // Clearing the shared field means the next request has nothing to cancel. This runs
            // after both success and failure.
            mHttpHandler = null;
            hideLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // The status is compared as a string. Any other value is parsed to an int for
                // StatusMsg, so a status that isn't a number lands in the catch and shows a format
                // error.
                if ("1".equals(jsonObject.getString("status"))) {
                    String contactId = jsonObject.getString("id");
                    // The ID is written onto the same proposer object before binding, because the
                    // bind calls send that object.
                    proposer.setId(contactId);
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
            // A network or HTTP failure only shows a toast. The next tap builds a new Applicant
            // from the field.
            showShortToast(R.string.load_server_failure);
        }
    }

    private class BindBusinessCompanyHandler extends AsyncHttpResponseHandler {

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
                // The bind reply is parsed as a StringResponse and checked by ResponseUtil. Any
                // exception there shows a format error and returns before the success check.
                response = gson.fromJson(content, new TypeToken<StringResponse>() {
                }.getType());
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.data_format_error);
                return;
            }

            if (response.isSuccess()) {
                // Only a successful bind reports RESULT_OK and closes the page. A failed one shows
                // the server message and leaves the form open for another try.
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
