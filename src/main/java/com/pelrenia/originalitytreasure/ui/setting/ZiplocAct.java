/*
 * Screen for setting three security questions and their answers. Three spinners share one list of
 * questions, and each spinner's listener stores its selected position as a string in question1,
 * question2 or question3. Commit checks that no question is at position 0, that each answer is
 * non-empty and at most 15 characters, that the network is up and that no two questions repeat. It
 * then sends the user's email, the answers and the question positions through
 * APIClient.secretQuestion. msecretQuestion holds the running handler, so a new submit cancels an
 * older one. On success the screen closes, and on any other status a message is shown.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.uimodule.util.HttpStateUtil;

/**
 * 描述：修改密保问题
 */
public class ZiplocAct extends BaseActivity {
    /**
     * Position selected in the first spinner, as a decimal string such as "2" for the third entry.
     * It stays null until that spinner reports a selection; question2 and question3 follow the
     * same rule for their spinners.
     */
    private String question1;
    private String question2;
    private String question3;
    /**
     * Handler of the secret-question request now in flight, or null. onPreExecute sets it and
     * onFinish clears it.
     */
    private AsyncHttpResponseHandler msecretQuestion;
    @ViewInject(R.id.ziploc_first_edit)
    EditText ziploc_first_edit;
    @ViewInject(R.id.ziploc_second_edit)
    EditText ziploc_second_edit;
    @ViewInject(R.id.ziploc_third_edit)
    EditText ziploc_third_edit;
    @ViewInject(R.id.ziploc_first_spinner)
    Spinner ziploc_frist;
    @ViewInject(R.id.ziploc_second_spinner)
    Spinner ziploc_second;
    @ViewInject(R.id.ziploc_third_spinner)
    Spinner ziploc_third;

    public static Intent newIntent(Context context) {
        return new Intent(context, ZiplocAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_ziploc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.change_ziploc);
        // One adapter backs all three spinners, so a given position means the same question in
        // each. This is what lets the duplicate check compare positions directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinner_item));
        ziploc_frist.setAdapter(adapter);
        ziploc_second.setAdapter(adapter);
        ziploc_third.setAdapter(adapter);
        ziploc_frist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the index, not the question text, and the server receives this index.
                question1 = i + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ziploc_second.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                question2 = i + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ziploc_third.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                question3 = i + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @OnClick(R.id.zipload_commit)
    public void ziplocAct(View view) {
        KeyboardUtil.hideSoftInput(this);
        String email = Constants.getUserInfo().getEmail();
        // Position 0 counts as no question chosen. Each spinner is checked separately and the
        // first one left at 0 stops the submit.
        if (question1.equals("0")) {
            showToast("问题不能为空！");
            return;
        }

        if (question2.equals("0")) {
            showToast("问题不能为空！");
            return;
        }
        if (question3.equals("0")) {
            showToast("问题不能为空！");
            return;
        }
        // Answers are not trimmed, so surrounding spaces count toward the length limit, and an
        // answer of only spaces passes the emptiness check.
        String firstanswer = ziploc_first_edit.getText().toString();
        String secondanswer = ziploc_second_edit.getText().toString();
        String thirdanswer = ziploc_third_edit.getText().toString();


        if (TextUtils.isEmpty(firstanswer)) {
            showToast("答案不能为空！");
            return;
        } else if (firstanswer.length() > 15) {
            showToast("答案不得超过15个字！");
            return;
        }
        // Focus moves to each answer box only after the one before it passes. Once all three pass,
        // the third box holds focus.
        ziploc_first_edit.requestFocus();

        if (TextUtils.isEmpty(secondanswer)) {
            showToast("答案不能为空！");
            return;
        } else if (secondanswer.length() > 15) {
            showToast("答案不得超过15个字！");
            return;
        }
        ziploc_second_edit.requestFocus();

        if (TextUtils.isEmpty(thirdanswer)) {
            showToast("答案不能为空！");
            return;
        } else if (thirdanswer.length() > 15) {
            showToast("答案不得超过15个字！");
            return;
        }
        ziploc_third_edit.requestFocus();

        // The network check runs before the duplicate check. An offline user with repeated
        // questions therefore sees the network message first.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }
        // Compares the three positions pairwise. For example, "2", "5", "2" fails on the first and
        // third, while "1", "2", "3" passes.
        if (question1.equals(question2) || question1.equals(question3) || question2.equals(question3)) {
            showToast("密保问题不能重复！");
            return;
        }


        // The email from the stored user info identifies the account. A null getUserInfo() would
        // already have failed above, when email was read.
        ziploc(email, firstanswer, secondanswer, thirdanswer, question1, question2, question3);
    }

    private void ziploc(String email, String firstanswer, String secondanswer, String thirdanswer, String question1, String question2, String question3) {
        APIClient.secretQuestion(email, firstanswer, secondanswer, thirdanswer, question1, question2, question3, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(msecretQuestion);
                msecretQuestion = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                msecretQuestion = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                StringResponse response;
                try {
                    // A TypeToken is used for a non-generic class, so the parsed result is the
                    // same as parsing with StringResponse.class.
                    response = new Gson().fromJson(content, new TypeToken<StringResponse>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Success closes the screen without a toast.
                    finish();
                } else {
                    showToast(StatusMsg.getStatusMsg(
                            response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Runs for touches that no child view consumed. It hides the keyboard from the focused view
     * and reports the touch handled only when a view has focus and the keyboard was actually
     * hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        return focus != null && mInput.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
