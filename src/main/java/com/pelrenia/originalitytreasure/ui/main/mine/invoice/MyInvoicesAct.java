package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Invoice;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.AddDataView;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的发票
 */
public class MyInvoicesAct extends BaseActivity {
    /**
     * Request code for AddInvoiceAct; onActivityResult reloads page 1 only for this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_BILL = 1;

    private TextView bill_personage;
    private PullRefreshListView mListView;
    private DefaultView mDefaultView;
    private InvoiceListAdapter mAdapter;
    /**
     * Single slot shared by the list, submit and delete handlers. Each onPreExecute cancels what
     * is here and takes the slot, so a submit started during a page load cancels that load.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private boolean isMine;
    /**
     * Last page number shown. Load-more asks for mPage + 1, and updateUI sets it when a page
     * arrives.
     */
    private int mPage;
    private Invoice item;

    public static Intent newIntent(Context context, boolean isMine) {
        // An empty type matches none of the flows, so tapping the personal option or a row does
        // nothing and the screen acts as a plain list.
        return newIntent(context, isMine, "", "");
    }

    public static Intent newIntent(Context context, boolean isMine, String attachId, String type) {
        Intent intent = new Intent(context, MyInvoicesAct.class);
        intent.putExtra("mode", isMine);
        intent.putExtra("id", attachId);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_invoices;
    }

    @Override
    protected void initData() {
        isMine = getIntent().getBooleanExtra("mode", false);
    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_title_invoices);
        mHeaderView.setLeftListener(new BackListener());

        bill_personage = (TextView) findViewById(R.id.bill_personage);
        bill_personage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 类型为商标
                 */
                if("trademark".equals(getIntent().getStringExtra("type"))){
                    submitTrademarkBill(getIntent().getStringExtra("id"),"","2");
                }else if("copyright".equals(getIntent().getStringExtra("type"))){
                    //著作流程保存发票处理
                    submitCopyrightBill(getIntent().getStringExtra("id"),"");
                }else if("to_testify".equals(getIntent().getStringExtra("type"))){
                    //去存证处理
                    Intent intent=new Intent();
                    intent.putExtra("bill_name","个人");
                    // The caller reads bill_name from this result intent; nothing is sent to the
                    // server in this flow.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else if("patent".equals(getIntent().getStringExtra("type"))){
                    /**
                     * 专利保存发票处理
                     */
                    submitPatentBill(getIntent().getStringExtra("id"),"","1");
                }
            }
        });


        AddDataView addData = (AddDataView) findViewById(R.id.add_data);
        addData.init(R.string.mine_add_invoices, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result, so a saved invoice triggers a first-page reload in
                // onActivityResult.
                startActivityForResult(AddInvoiceAct.newIntent(MyInvoicesAct.this), REQUEST_CODE_BILL);
            }
        });

        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mAdapter = new InvoiceListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is taken as one less than the list position, so list position
                // 3 reads adapter item 2.
                item = mAdapter.getItem(position - 1);
                if (item != null) {
                    // A chosen row sends its name as invoice content, with header code "1" for
                    // trademark and "2" for patent, the reverse of the codes the personal option
                    // passes.
                    if("trademark".equals(getIntent().getStringExtra("type"))){
                        /**
                         * 类型为商标
                         */
                        submitTrademarkBill(getIntent().getStringExtra("id"),item.getName(),"1");
                    }
                    else if("patent".equals(getIntent().getStringExtra("type"))){
                        /**
                         * 专利保存发票处理
                         */
                        submitPatentBill(getIntent().getStringExtra("id"),item.getName(),"2");
                    }else if("copyright".equals(getIntent().getStringExtra("type"))){
                        //著作流程保存发票处理
                        submitCopyrightBill(getIntent().getStringExtra("id"),item.getName());
                    }else if("to_testify".equals(getIntent().getStringExtra("type"))){
                        //去存证处理
                        Intent intent=new Intent();
                        intent.putExtra("bill_name",item.getName());
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the click handler, this uses getItemAtPosition, so the list itself
                // resolves the position to an adapter item. The variable is final so the dialog
                // callback can use it later.
                final Invoice invoice= (Invoice) parent.getItemAtPosition(position);
                AlertDialogUtil.showMsgRightDialog(MyInvoicesAct.this, getString(R.string.mine_invoices_confirm_delete), getString(R.string.delete), new AlertDialogUtil.ConfirmListener() {
                    @Override
                    public void success() {
                        deleteInvoice(invoice.getId());
                    }
                });
                // Returning true consumes the long press, so the item click handler does not also
                // fire and start a submit.
                return true;
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                } else {
                    loadData(1);
                }
            }

            @Override
            public void onListViewLoadMore() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                } else {
                    // Asks for the page after the last one shown, e.g. page 3 when mPage is 2.
                    loadData(mPage + 1);
                }
            }
        });
        mListView.setCanRefresh(true);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });

        // The first fetch runs as soon as the views exist, with the loading state shown until a
        // response arrives.
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1);
    }

    @Override
    protected void showContent() {
    }

    /**
     * start is a page number (1 for a fresh list), not an item offset. It is passed on to updateUI
     * to decide whether to clear the list first.
     */
    private void loadData(final int start) {
        APIClient.getInvoices(start, Constants.LIST_LOAD_COUNT_MORE, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // Both completions are signalled whichever gesture started the request, so neither
                // indicator is left running after success or failure.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<Invoice>>>() {
                    }.getType();
                    BaseResponse<List<Invoice>> response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);

                    if (response.isSuccess()) {
                        // The empty state is chosen from the server's total, parsed by
                        // Util.String2Int, not from the page size. updateUI still runs either way,
                        // so page 1 with a total of 0 clears the adapter.
                        if (Util.String2Int(response.getTotal()) > 0) {
                            mDefaultView.setStatus(DefaultView.Status.showData);
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.nodata);
                        }
                        updateUI(response.getData(), start);
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(MyInvoicesAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    // Parsing or check failures show the same error state as onFailure, so tapping
                    // DefaultView retries from page 1.
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    private void updateUI(List<Invoice> data, int page) {
        mPage = page;
        // A first page replaces the contents; any later page is appended.
        if (page == 1) {
            mAdapter.clearData();
        }

        // A page shorter than 15 rows is taken as the last one. With 15 rows load-more stays on;
        // with 9 rows or null data it is switched off.
        if (data == null || data.size() < 15) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Only a successful add reaches here; other request codes and cancelled results
                // leave the list as it is.
                case REQUEST_CODE_BILL:
                    loadData(1);
                    break;
            }
        }
    }

    /**
     * 保存商标发票
     *
     * @param attachId       作品id
     * @param bill_msg       发票内容
     * @param invoice_header 发票抬头 1单位，2个人
     */
    private void submitTrademarkBill(String attachId, String bill_msg, String invoice_header) {
        APIClient.submitTrademarkBill(attachId,bill_msg,invoice_header,new ResponseHandler());
    }

    /**
     * 保存著作发票
     *
     * @param id  作品ID
     *
     * @param bill_msg 发票内容
     */
    private void submitCopyrightBill(String id,String bill_msg) {
        APIClient.submitCopyrightBill(id,bill_msg,new ResponseHandler());
    }

    /**
     * 保存专利发票
     *
     * @param id  作品ID
     *
     * @param bill_msg 发票内容
     */
    private void submitPatentBill(String id,String bill_msg,String invoice_header) {
        APIClient.submitPatentBill(id,bill_msg, invoice_header,new ResponseHandler());
    }
    /**
     * One handler class serves the three submit calls. Unlike the list handler, it shows the
     * loading view and hides it in onFinish, which covers both outcomes.
     */
    private class ResponseHandler extends TextHttpResponseHandler{

        @Override
        protected void onPreExecute() {
            // Taking the shared slot cancels a page load still in flight, as well as an earlier
            // submit from a quick second tap.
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
            BaseResponse response = null;
            try {
                Gson gson = new Gson();
                // The body is read as a bare BaseResponse because only its status and message are
                // used below.
                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                response = gson.fromJson(content, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }

            // No invoice data is put in the result; only the result code tells the caller the
            // submit went through.
            if (response.isSuccess()) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                startActivity(LoginAct.newIntent(MyInvoicesAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtils.d(content);
            showToast(R.string.tip_data_format_error);
        }
    }

    /**
     * Deletes by server id after the long-press dialog is confirmed. On a success status it shows
     * a toast and asks the list to refresh through triggerRefresh.
     */
    private void deleteInvoice(String id) {
        APIClient.deleteInvoice(id, new TextHttpResponseHandler() {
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
            public void onFailure(Throwable throwable, String content) {
                LogUtils.d(content);
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    // StringResponse takes no generic parameter, so its class is passed directly
                    // and no TypeToken is needed.
                    StringResponse response = gson.fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                    if (response.isSuccess()) {
                        showToast(R.string.del_success);
                        mListView.triggerRefresh(true);
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops whichever list, submit or delete request currently holds the
        // shared slot.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
