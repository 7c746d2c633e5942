/*
 * Activity that lists the user's saved receiver addresses in pages of 20 and, on a tap, sends the
 * chosen address to the business record whose id and type came in the launching intent. Paging
 * state lives in mPage and the list adapter; each request, whether a list load or a submission, is
 * stored in mHttpHandler and cancels the one held before it. A successful submission, or a
 * successful add from the header button, returns RESULT_OK to the caller and closes the screen; a
 * not-logged-in status opens the login screen instead.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.ui.adapter.AddressListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;

import java.util.List;

/**
 * @Description: 收件人
 */
public class AddAddress extends BaseActivity {


    /**
     * 新增收件人
     */
    protected static final int REQUEST_CODE_ADDRECEIVER = 0;
    /**
     * A RESULT_OK for this request code reloads the list from page 1 rather than closing.
     */
    private static final int REQUEST_CODE_TRADEMARKDETAIL = 1;

    private AsyncHttpResponseHandler responseHandler;

    /**
     * Bound through the ViewInject annotation; onCreate uses it right after super.onCreate, so it
     * must be set by then.
     */
    @ViewInject(R.id.list_view_applicantPer)
    PullRefreshListView mListViewAddress;

    private AddressListAdapter mAddressListAdapter;

    /**
     * The single in-flight request, shared by list loads and submissions; set in onPreExecute,
     * cleared in onFinish and cancelled in onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private String businessId;
    private String businessType;


    public static Intent newIntent(Context context) {
        return new Intent(context, AddAddress.class);
    }

    /**
     * Both extras are read back in onCreate; businessType picks which submit endpoint a tap uses
     * and businessId names the record it updates.
     */
    public static Intent newIntent(Context context, String businessId, String bunissType) {
        Intent intent = new Intent(context, AddAddress.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("businessType", bunissType);
        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled add screen, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADDRECEIVER:
                    // A receiver was added on the next screen, so this screen passes success on to
                    // its own caller and closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case REQUEST_CODE_TRADEMARKDETAIL:
                    mListViewAddress.triggerRefresh(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        businessId = getIntent().getStringExtra("businessId");
        businessType = getIntent().getStringExtra("businessType");
        initHeader(R.string.address_receive, R.drawable.ic_nav_add_pre,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The add screen gets the same business id and type, and its RESULT_OK
                        // comes back under REQUEST_CODE_ADDRECEIVER.
                        startActivityForResult(PatentDesignerAct.
                                newIntent(AddAddress.this, businessId, businessType), REQUEST_CODE_ADDRECEIVER);
                    }
                });
        mAddressListAdapter = new AddressListAdapter(this);
        mListViewAddress.setAdapter(mAddressListAdapter);
        mListViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter indexes are position minus one, so position 0 is skipped; tapping
                // position 3 submits adapter item 2.
                if (position >= 1) {
                    final ReceiveAddress rec = mAddressListAdapter.getItem(position - 1);
                    if (rec != null) {
                        // Each known businessType calls its own endpoint; any other value,
                        // including a missing extra, makes the tap do nothing.
                        if ("brand".equals(businessType)) {
                            submitTrademarkProposer(rec, businessId);
                        } else if ("patent".equals(businessType)) {
                            // The patent endpoint gets a fresh ReceiveAddress built from the
                            // tapped entry's name, address, tel and postcode, not the entry
                            // itself.
                            submitAddressList(businessId,
                                    null,
                                    rec.getTel(),
                                    rec.getAddress(),
                                    rec.getPostcode(),
                                    null, rec.getName()
                            );
                        } else if ("copyright".equals(businessType)) {
                            submitCopyrightReceiver(rec.getId(), businessId);
                        } else if ("certification".equals(businessType)) {
                            submitCertificateReceiver(rec);
                        }
                    }
                }
            }
        });
        mListViewAddress.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // Connectivity is checked before each load, so an offline pull only shows a toast.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    loadData(1);
                }
            }

            @Override
            public void onListViewLoadMore() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // Asks for the page after the last one that loaded successfully.
                    loadData(mPage + 1);
                }
            }
        });
        mListViewAddress.setCanRefresh(true);
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            // The first refresh is started only when a connection exists at creation.
            mListViewAddress.triggerRefresh(true);
        }

    }

    /**
     * Page number of the last successful load, set in updateUI; failed loads leave it unchanged,
     * so load-more asks again for the same next page.
     */
    private int mPage;

    // 加载数据，page从1开始
    private void loadData(final int page) {
        // Pages hold 20 items; updateUI compares the result size with the same 20 to decide
        // whether more pages may exist.
        APIClient.getReceivers(page, 20,
                new TextHttpResponseHandler() {

                    @Override
                    protected void onPreExecute() {
                        // Cancels the request still held in the shared slot, then records this one
                        // there.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {

                        // Runs after success and failure alike, so both the refresh and the
                        // load-more indicators are reset either way.
                        mHttpHandler = null;
                        mListViewAddress.onRefreshComplete(null);
                        mListViewAddress.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<List<ReceiveAddress>> base;
                        try {
                            base = new Gson()
                                    .fromJson(
                                            content,
                                            new TypeToken<BaseResponse<List<ReceiveAddress>>>() {
                                            }.getType());
                            // The check sits inside the try, so a parse error or a failed check
                            // both end with the format-error toast and no change to the list.
                            ResponseUtil.checkResponse(base);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }

                        // A successful response updates the list; otherwise a not-logged-in status
                        // opens login and any other status shows its message.
                        if (base.isSuccess()) {
                            updateUI(base.getData(), page);
                        } else {
                            // 错误提示
                            if (StatusMsg.isNoLogin(base.getStatus())) {
                                startActivity(LoginAct.newIntent(AddAddress.this));
                            } else {
                                showToast(StatusMsg.getStatusMsg(base.getStatus(),
                                        base.getMsg()));
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                    }

                });
    }

    private void updateUI(List<ReceiveAddress> data, int page) {
        // Recorded first so the next load-more asks for this page plus one.
        mPage = page;

        // Page 1 means a fresh refresh, so the old rows are dropped before the new ones are added.
        if (page == 1) {
            mAddressListAdapter.clearData();
        }

        // A full page suggests more may follow: 20 rows enable load-more, while 7 rows or a null
        // list disable it.
        if (data != null && data.size() >= 20) {
            mListViewAddress.setCanLoadMore(true);
        } else {
            mListViewAddress.setCanLoadMore(false);
        }
        mAddressListAdapter.addAllData(data);

        mAddressListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still held before the activity goes away.
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(responseHandler);
        super.onDestroy();
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_applicant_per;
    }


    private void submitAddressList(String id, String recName, String recTel,
                                   String recAddress, String recPost, String recCardNum, String receiverName) {
        // The request carries receiverName, recAddress, recTel and recPost, in the constructor
        // order name, address, tel, postcode.
        APIClient.submitPatentAddress(new ReceiveAddress(receiverName, recAddress, recTel, recPost), id, new ResponseHandler());
    }

    // 提交商标收件人信息
    private void submitTrademarkProposer(ReceiveAddress receiver, String trademarkId) {
        APIClient.submitTrademarkAddress(receiver, trademarkId, new ResponseHandler());
    }

    // 提交收件人信息ID
    private void submitCopyrightReceiver(String receiverId, String copyrightId) {
        ReceiveAddress receiver = new ReceiveAddress();
        receiver.setId(receiverId);
        APIClient.submitCopyrightAddress(receiver, copyrightId, new ResponseHandler());
    }


    // 提交收件人信息
    private void submitCertificateReceiver(ReceiveAddress receiver) {
        // Uses the businessId field taken from the intent as the record id.
        APIClient.updateCertifiInfo(businessId, null, receiver, new ResponseHandler());
    }


    /**
     * Response handler shared by all four submit calls: it takes the shared request slot like the
     * list loader, and a successful status returns RESULT_OK to the caller and closes this screen.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            StringResponse base;
            // Parse errors and failed checks end in the format-error toast without closing the
            // screen.
            try {
                base = new Gson()
                        .fromJson(
                                content,
                                new TypeToken<StringResponse>() {
                                }.getType());
                ResponseUtil.checkResponse(base);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.data_format_error);
                return;
            }

            if (base.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                // 错误提示
                if (StatusMsg.isNoLogin(base.getStatus())) {
                    // Not-logged-in opens the login screen and keeps this one open; other failures
                    // show the server's message.
                    startActivity(LoginAct.newIntent(AddAddress.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(base.getStatus(),
                            base.getMsg()));
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {

            LogUtils.d(content);
            // Network or server failure only shows a toast; the screen stays open so the user can
            // tap again.
            showToast(R.string.load_server_failure);
        }

    }
}
