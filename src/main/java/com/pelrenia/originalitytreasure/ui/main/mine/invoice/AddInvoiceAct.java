/*
 * Lets the user type an invoice title and post it to the server, closing with RESULT_OK when the
 * server accepts it. The save button checks the trimmed text length and connectivity before
 * loadData sends the request. The response handler registers itself in mHttpHandler in
 * onPreExecute, cancelling any earlier request, and clears the field in onFinish. The success path
 * parses the body as a StringResponse and then finishes, opens the login screen, or shows the
 * server's message. onDestroy hands whatever handler is still registered to HttpHanderUtil.cancel.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * 添加发票
 */
public class AddInvoiceAct extends BaseActivity {
    private EditText content;
    private Button submit;
    /**
     * Handler of the request in flight, or null. It is set in onPreExecute and cleared in
     * onFinish, so both the next request and onDestroy know what to cancel.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AddInvoiceAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_add_invoices;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.THREE_TEXT);
        mHeaderView.setTitle(R.string.header_title_add_invoice);
        mHeaderView.setLeftTVListener(R.string.cancel, new BackListener());

        content = (EditText) findViewById(R.id.et_add_receipts_input);
        submit = (Button) findViewById(R.id.btn_add_receipts_save);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contents = content.getText().toString().trim();
                // The limit applies after trimming, so 61 visible characters are rejected while 60
                // characters with surrounding spaces pass.
                if (contents.length() > 60) {//提示字数超出
                    showToast(R.string.tip_length_invoice);
                } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                } else {
                    loadData(contents);
                }
            }
        });
    }

    @Override
    protected void showContent() {
    }

    private void loadData(String con) {
        APIClient.addInvoice(con, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancelling first means a second tap on save while a request is pending abandons
                // the older one, so at most one add request stays alive.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                StringResponse response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    // Malformed JSON or a failed ResponseUtil check lands here. Returning early
                    // keeps response, which may still be null, from being read below.
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // MyInvoicesAct starts this screen with REQUEST_CODE_BILL and reloads its
                    // first page when it sees RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // This screen stays open behind the login page, so saving can be tried again
                    // after signing in.
                    startActivity(LoginAct.newIntent(AddInvoiceAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
