/*
 * Loads the trademark classes of one order from the server, lists them, and, when allowed, lets
 * the user untick classes and submit the rest. findViews sets up the header and starts loadData.
 * The response's msg and the "flag" extra decide whether the list is editable. showTypes builds
 * the adapter and wires the tap toggle and the confirm button only for editable lists. submit
 * posts the ticked first-level codes and finishes with RESULT_OK on success. Both requests share
 * mHttpHandler: each cancels the one held there before taking its place, and onDestroy cancels
 * whatever is left.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkType;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商标类别：列出服务器为商标订单给出的类别，勾选后确定提交（reclassifyTrademark），成功返回 RESULT_OK
 */
public class TradeMarkCategoryAct extends BaseActivity {

    /**
     * "id" is the trademark order id. "flag" "1" opens the list read-only (paid order), "" lets
     * the user choose when the server offers a choice.
     */
    public static Intent newIntent(Context context, String trademarkId, String flag) {
        Intent intent = new Intent(context, TradeMarkCategoryAct.class);
        intent.putExtra("id", trademarkId);
        intent.putExtra("flag", flag);
        return intent;
    }

    private HeaderView mHeaderView;
    private ListView mListView;
    private TrademarkTypeListAdapter mAdapter;
    /**
     * The request currently in flight. Each handler stores itself in onPreExecute and clears the
     * field in onFinish, so null means nothing is running.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_service_trademark_category;
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.trademark_detail_kind);
        mHeaderView.setLeftListener(new BackListener());

        mListView = (ListView) findViewById(R.id.lv_trademark_category);
        loadData();
    }

    private void loadData() {
        APIClient.getTrademarkCategory(getIntent().getStringExtra("id"), new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Any earlier request still held here is cancelled before this one takes the slot,
                // so a reload and a submit never run side by side through this field.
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
                BaseResponse<List<TrademarkType>> response;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<TrademarkType>>>() {
                    }.getType());
                    // Any exception from parsing or from checkResponse becomes a data-format toast
                    // and returns. Below this point, response is always set.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // msg is the mode: "2"/"4" the classes may be chosen, otherwise they are only shown.
                    boolean editable = !"1".equals(getIntent().getStringExtra("flag"))
                            && ("2".equals(response.getMsg()) || "4".equals(response.getMsg()));
                    // Example: flag "" with msg "2" gives editable true. Flag "1" gives false even
                    // when msg is "4". Flag "" with msg "3" also gives false.
                    showTypes(response.getData(), editable);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // The login screen opens on top, and this screen stays beneath it without
                    // data.
                    startActivity(LoginAct.newIntent(TradeMarkCategoryAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    /**
     * All classes start ticked; a tap ticks or unticks one. Read-only lists hide the boxes.
     */
    private void showTypes(List<TrademarkType> data, boolean editable) {
        mAdapter = new TrademarkTypeListAdapter(this, editable ? data.size() : 1);
        // The selection map is sized from the same list the adapter then holds, so the positions
        // used by the click handler and by submit line up with its entries.
        mAdapter.initSelectedMap(data.size());
        mAdapter.addAllData(data);
        mListView.setAdapter(mAdapter);
        // A read-only list gets neither the tap toggle nor the confirm button, so submit can only
        // run for editable lists.
        if (!editable) {
            return;
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag at the tapped position. notifyDataSetChanged redraws the rows so
                // the box shows the new state.
                mAdapter.getIsSelected().put(position, !mAdapter.getIsSelected().get(position));
                mAdapter.notifyDataSetChanged();
            }
        });
        mHeaderView.setRightTVListener(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Sends the first-level codes of the ticked classes, comma separated, as "firstcode".
     */
    private void submit() {
        // Codes are collected in list order. Example: ticks at positions 0 and 2, with first codes
        // "03" and "05", are sent as "03,05".
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getIsSelected().get(i)) {
                codes.add(mAdapter.getItem(i).getFirst());
            }
        }
        // An empty selection never reaches the server; the user gets a toast instead.
        if (codes.isEmpty()) {
            showToast(R.string.service_details_category_none);
            return;
        }
        APIClient.reclassifyTrademark(getIntent().getStringExtra("id"), TextUtils.join(",", codes),
                new TextHttpResponseHandler() {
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
                        BaseResponse response;
                        try {
                            // Only status and msg are read here, so the raw BaseResponse class is
                            // enough and no TypeToken is needed.
                            response = new Gson().fromJson(content, BaseResponse.class);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.tip_data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            showToast(response.getMsg());
                            // The server's msg is shown first. RESULT_OK then tells the caller the
                            // classes were changed before this screen closes.
                            setResult(RESULT_OK);
                            finish();
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(TradeMarkCategoryAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showToast(R.string.tip_http_request_error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whatever request is still held in mHttpHandler when the screen goes away.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
