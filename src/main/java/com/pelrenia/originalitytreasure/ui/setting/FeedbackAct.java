/*
 * Collects feedback text of at most 300 characters and posts it to the server. A TextWatcher trims
 * longer input back to 300 and otherwise shows how many characters remain. The header's submit
 * button checks, in order, for empty text, length and connectivity before calling submit. submit
 * tracks its running request in mHttpHandler, which a newer request and onDestroy both cancel. A
 * success reply shows a toast and closes the screen.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

/**
 * 反馈界面
 */
public class FeedbackAct extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedbackAct.class);
    }

    private EditText inputET;
    private TextView tipTV;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_feedback;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_suggestion_feedback);
        headerView.setLeftListener(new BackListener());
        headerView.setRightTVListener(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                KeyboardUtil.hideSoftInput(FeedbackAct.this);
                String content = inputET.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.feedback_empty_tip);
                } else if (content.length() > 300) {
                    showToast(R.string.feedback_count_tip);
                } else {
                    // Connectivity is checked only after both content checks pass, so empty text
                    // gets the empty-text toast even when offline.
                    if (!HttpStateUtil.isConnect(getApplicationContext())) {
                        showToast(R.string.tip_net_no_collect);
                    } else {
                        submit(content);
                    }
                }
            }
        });

        inputET = (EditText) findViewById(R.id.et_feedback_input);
        tipTV = (TextView) findViewById(R.id.et_feedback_tip);
    }

    @Override
    protected void showContent() {
        // Uses inputET and tipTV, which findViews assigns.
        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimming calls setText, which fires afterTextChanged again with exactly 300
                // characters. That second pass takes the else branch and shows 0 remaining. For
                // example, pasting 305 characters keeps the first 300 and puts the cursor at index
                // 300.
                if (s.length() > 300) {
                    CharSequence content = s.subSequence(0, 300);
                    inputET.setText(content);
                    inputET.setSelection(300);
                } else {
                    // Remaining is 300 minus the current length; for example, 120 typed characters
                    // show 180.
                    tipTV.setText(String.format(getResources().getString(R.string.feedback_count_can_input_tip), 300 - s.length()));
                }
            }
        });
    }

    /**
     * onPreExecute cancels the previously stored handler and takes its place, and onFinish clears
     * it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private void submit(final String content) {
        APIClient.submitFeedback(content, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(final int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    // Any exception from parsing the JSON into StringResponse or from
                    // ResponseUtil.checkResponse is only logged.
                    StringResponse response = NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                    // Only a success status closes the screen; other statuses leave the activity
                    // open.
                    if (response.isSuccess()) {
                        showToast(R.string.setting_submit_success);
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                }
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                hideLoadingView();
                LogUtils.d(content);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tracked when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
