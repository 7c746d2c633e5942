/*
 * Shows the trademark categories of one trademark and lets the user accept or reject them. The
 * trademark arrives as the Serializable extra "info" from newIntent; onCreate requests its
 * categories, and the response msg decides which ViewStub is inflated and whether the agree and
 * disagree buttons work. Either button posts the trademark id with a state code through sendData
 * and closes the screen on success. mHttpHandler holds the one request in flight: each new request
 * cancels the previous one in onPreExecute, onFinish clears it, and onDestroy cancels whatever
 * remains.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.TrademarkType;
import com.pelrenia.originalitytreasure.ui.adapter.TrademarkTypeListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import java.util.List;

public class TradeMarkCategoryAct extends BaseActivity {

    private PullRefreshListView mListView;
    private TrademarkTypeListAdapter mAdapter;

    /**
     * Most recent request handler, or null when none is running; shared by the load and submit
     * requests.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private TrademarkDetails mInfo;

    private RelativeLayout submitRL;
    private Button agreeBtn;
    private Button disAgreeBtn;
    /**
     * Last state code sent, "3" from agree or "4" from disagree.
     */
    private String state;

    public static Intent newIntent(Context context, TrademarkDetails info) {
        Intent intent = new Intent(context, TradeMarkCategoryAct.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_trade_mark_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the extras built by newIntent; mInfo is read here and again by the button
        // handlers.
        mInfo = (TrademarkDetails) getIntent().getExtras().getSerializable("info");

        // 初始化标题栏
        initHeader("商标类别");

        loadTradeMarkType(mInfo.getId());

        // Set before any load, so leaving by Back still gives the caller RESULT_OK.
        setResult(RESULT_OK);
    }

    /**
     * Looks up views only after a stub has been inflated; called on the load success path before
     * updateUI and initSubmitEvents, which use mAdapter and the buttons.
     */
    private void initViews() {
        submitRL = (RelativeLayout) findViewById(R.id.trademark_type_submit);
        agreeBtn = (Button) findViewById(R.id.btn_agree);
        disAgreeBtn = (Button) findViewById(R.id.btn_disagree);
        mListView = (PullRefreshListView) findViewById(R.id.list_view);

        mAdapter = new TrademarkTypeListAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Shows the submit bar and binds both buttons; called only for msg 2 or 4, so for other msg
     * values the bar keeps its layout visibility and has no click handlers.
     */
    private void initSubmitEvents() {
        submitRL.setVisibility(View.VISIBLE);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = "3";
                sendData(mInfo.getId(), state);
            }
        });
        disAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = "4";
                sendData(mInfo.getId(), state);
            }
        });
    }

    private void loadTradeMarkType(String trademarkId) {

        APIClient.getTrademarkCategory(trademarkId, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels any earlier request and registers this one, so at most one request is
                // tracked at a time.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                LogUtils.d(content);

                BaseResponse<List<TrademarkType>> response;

                try {
                    // A parse error or an exception from ResponseUtil.checkResponse ends handling
                    // with a format-error toast; a well-formed response with a failure status is
                    // handled below.
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List
                            <TrademarkType>>>() {
                    }.getType());

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // msg chooses the view: 1 inflates only the has-done stub, with no list; any
                    // other value inflates the list stub and fills it, then 2 or 4 enable the
                    // buttons and 3 hides them.
                    if ("1".equals(response.getMsg())) {
                        ViewStub stub = (ViewStub) findViewById(R.id.trademark_type_has_done);
                        stub.inflate();
                    } else {
                        ViewStub stub = (ViewStub) findViewById(R.id.trademark_type_show);
                        stub.inflate();

                        initViews();
                        updateUI(response.getData());
                        if("2".equals(response.getMsg())) {
                            initSubmitEvents();
                        } else if("3".equals(response.getMsg())) {
                            agreeBtn.setVisibility(View.GONE);
                            disAgreeBtn.setVisibility(View.GONE);
                        } else if("4".equals(response.getMsg())) {
                            initSubmitEvents();
                        }
                    }
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Clears the slot once the request ends, whether it succeeded or failed.
                mHttpHandler = null;
            }
        });
    }

    /**
     * Posts id and state as form params; on success the screen closes with RESULT_OK after
     * toasting the server msg.
     */
    private void sendData(String trademarkId, String state) {
        RequestParams params = new RequestParams();

        params.put("id", trademarkId);
        params.put("state", state);

        APIClient.submitResult(params, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);

                BaseResponse response;

                try {
                    response = new Gson().fromJson(content, BaseResponse.class);

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    setResult(RESULT_OK);
                    showToast(response.getMsg());
                    finish();
                } else {
                    // When the status means not logged in, the login screen opens and this screen
                    // stays open.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(TradeMarkCategoryAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }
        });
    }

    /**
     * Hands the whole list to the adapter, then notifies the list to redraw.
     */
    private void updateUI(List<TrademarkType> data) {
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the request still registered, if any, when the screen is destroyed.
        if (mHttpHandler != null) {
            HttpHanderUtil.cancel(mHttpHandler);
        }
    }

}
