/*
 * Shows the storage space plans for sale, lets the user pick one, and creates an order before
 * handing off to the payment screen. loadData fetches the price list into PaySpaceAdapter and
 * moves DefaultView through its loading, data and error states. Tapping the error view reloads.
 * Selecting a row stores its id in the adapter and its price in mPrice. The footer pay button
 * sends both to getServiceOrder once a selection and a network connection are present. Both
 * requests share mHttpHandler, so starting one cancels whichever is still running. A RESULT_OK
 * from the payment screen closes this screen with RESULT_OK as well.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.model.SpacePrices;
import com.pelrenia.originalitytreasure.ui.adapter.PaySpaceAdapter;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.PayButtonView;

import java.util.List;

public class PaySpaceAct extends BaseActivity {

    /**
     * Passed to PayAct, though onActivityResult does not compare it.
     */
    private static final int REQUEST_CODE_PAY = 0x01;

    @ViewInject(R.id.list_view)
    ListView mListView;

    @ViewInject(R.id.def_view)
    DefaultView mDefView;

    private PaySpaceAdapter mAdapter;

    /**
     * Set together with the adapter's selected id when a row is tapped, and sent with the order
     * request.
     */
    private String mPrice;

    /**
     * The request currently in flight. It is set in onPreExecute, cleared in onFinish and
     * cancelled in onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PaySpaceAct.class);

        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_pay_space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("空间购买");

        mAdapter = new PaySpaceAdapter(this);

        PayButtonView pay = new PayButtonView(this);
        pay.getPay().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection is checked before connectivity, so with no plan chosen the user sees
                // the selection message even when offline.
                if (TextUtils.isEmpty(mAdapter.getSelectId())) {
                    showToast("请选择购买套餐");
                } else if (!HttpStateUtil.isConnect(getApplicationContext())){
                    showToast("网络未连接！");
                } else {
                    buySpacey(mAdapter.getSelectId());
                }

            }
        });
        // Added as non-selectable before setAdapter, so tapping the button never reaches the row
        // click listener below.
        mListView.addFooterView(pay, null, false);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header views and a non-selectable footer, position indexes straight into
                // the adapter's data.
                SpacePrices item = mAdapter.getItem(position);
                mAdapter.setSelectId(item.getId());
                mPrice = item.getPrice();
                // Redraws the rows so the new selection shows.
                mAdapter.notifyDataSetChanged();
            }
        });

        mDefView.setHidenOtherView(mListView);
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // Retry from the error state runs the same price request again.
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        APIClient.getSpacePrices(new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier request, whether a price load or an order, before recording
                // this one as current.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                mDefView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                // Cleared on success and on failure so onDestroy has nothing left to cancel.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);

                BaseResponse<List<SpacePrices>> response;
                try {
                    // A TypeToken is needed for Gson to fill the generic List<SpacePrices> inside
                    // BaseResponse.
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<SpacePrices>>>() {}.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefView.setStatus(DefaultView.Status.error);

                    showToast(R.string.data_format_error);

                    // Returning here prevents use of a response that failed to parse or failed
                    // ResponseUtil.checkResponse.
                    return;
                }

                if (response.isSuccess()) {
                    mAdapter.addAllDataAndNorify(response.getData());
                    mDefView.setStatus(DefaultView.Status.showData);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(PaySpaceAct.this));
                } else {
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefView.setStatus(DefaultView.Status.error);

                showToast(R.string.load_server_failure);
            }
        });
    }

    // 创建订单
    private void buySpacey(String typeId) {
        // The order uses mPrice as it stands when the button is pressed.
        APIClient.getServiceOrder(typeId, mPrice, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                // A separate loading overlay is used here, so the price list keeps its DefaultView
                // state during the order request.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;

                // The overlay is hidden on success and on failure.
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);

                BuyPatentResponse response;
                try {
                    response = new Gson().fromJson(content, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);

                    showToast(R.string.data_format_error);

                    return;
                }

                if (response.isSuccess()) {
                	// The trade flag and order number from the order response are handed to
                	// PayAct, whose result arrives in onActivityResult.
                	startActivityForResult(PayAct.newIntent(PaySpaceAct.this, response.getTrade_flag(), response.getOrderNo()), REQUEST_CODE_PAY);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(PaySpaceAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only a toast is shown, and the selection is kept so the user can press pay
                // again.
                showToast(R.string.load_server_failure);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is passed on to this screen's caller. Other results leave the plan list
        // open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels whichever request is still recorded so its callbacks do not reach a destroyed
        // screen.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
