/*
 * Lists applicants from the server page by page for the business type passed in. The one the user
 * taps is bound to the business id through a type-specific API call. The header button opens an
 * add screen chosen by type; when that screen or a binding call succeeds, this activity returns
 * RESULT_OK and finishes. List loads and binding calls share one handler slot, mHttpHandler, so
 * starting either one cancels the request still in flight. Paging state lives in mPage and is
 * advanced only by updateUI after a successful load.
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
import com.pelrenia.originalitytreasure.copyright.CopyrightAddOwnerAct;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.ui.adapter.ApplicantListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;

import java.util.List;

/**
 * 申请人搜索，可新增用户
 */
public class ApplicantPerAct extends BaseActivity {
    private ApplicantListAdapter mApplicantListAdapter;
    @ViewInject(R.id.list_view_applicantPer)
    PullRefreshListView mListViewApplicant;
    private String businessType;
    private String businessId;
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to choose between
     * finishing with RESULT_OK and refreshing the list.
     */
    private static final int REQUEST_CODE_TRADEMARKDETAIL = 1;
    private static final int REQUEST_CODE_TRADEPROPOSER = 2;
    private static final int REQUEST_CODE_COPYRIGHT = 3;
    private static final int REQUEST_CODE_PATENT = 4;
    /**
     * The request currently in flight, set in onPreExecute and cleared in onFinish by both kinds
     * of handler in this class, so one list load or binding call is tracked at a time.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last page that loaded successfully; load-more asks for mPage + 1.
     */
    private int mPage;
    private AsyncHttpResponseHandler responseHandler;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_applicant_per;
    }

    public static Intent newIntent(Context context, String businessType, String businessId) {
        Intent intent = new Intent(context, ApplicantPerAct.class);
        intent.putExtra("businessType", businessType);
        intent.putExtra("businessId", businessId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. A successful add passes RESULT_OK on to this activity's
        // caller, while the detail code only reloads the list from page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COPYRIGHT:
                case REQUEST_CODE_TRADEPROPOSER:
                case REQUEST_CODE_PATENT:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case REQUEST_CODE_TRADEMARKDETAIL:
                    mListViewApplicant.triggerRefresh(true);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        businessType = getIntent().getStringExtra("businessType");
        businessId = getIntent().getStringExtra("businessId");
        initHeader(R.string.application_per, R.drawable.ic_nav_add_pre, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("brand".equals(businessType)) {
                    startActivityForResult(AddTrademarkProposerAct.newIntent(ApplicantPerAct.this, businessId),
                            REQUEST_CODE_TRADEPROPOSER);
                } else {
                    startActivityForResult(CopyrightAddOwnerAct.newIntent(ApplicantPerAct.this, businessId, businessType),
                            REQUEST_CODE_COPYRIGHT);
                }
            }
        });
        mApplicantListAdapter = new ApplicantListAdapter(this);
        mListViewApplicant.setAdapter(mApplicantListAdapter);
        mListViewApplicant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so position 0 is skipped and
                // position 3, for example, reads adapter item 2.
                if (position >= 1) {
                    Applicant proposer = mApplicantListAdapter.getItem(position - 1);
                    if (proposer != null) {
                        if ("brand".equals(businessType)) {
                            submitTrademarkProposer(proposer, businessId);
                        } else if ("copyright".equals(businessType)) {
                            submitCopyrightProposer(businessId, proposer.getId(), proposer.getApplicantName());
                        } else if ("certification".equals(businessType)) {
                            APIClient.updateCertifiInfo(businessId, proposer, null, new BindBusinessContactionHandler());
                        } else {
                            submitPatentProposer(businessId, proposer);
                        }
                    }
                }
            }
        });
        mListViewApplicant.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // Pull-to-refresh always restarts at page 1, which makes updateUI clear the
                // adapter before adding rows.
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
                    loadData(mPage + 1);
                }
            }
        });
        // Enables pull-to-refresh before the first load below. That load goes through
        // triggerRefresh and therefore through onListViewRefresh and page 1.
        mListViewApplicant.setCanRefresh(true);
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            mListViewApplicant.triggerRefresh(true);
        }
    }

    /**
     * 加载数据
     */
    private void loadData(final int page) {
        // Requests 20 items per page; updateUI compares against the same 20 to decide whether
        // another page can exist.
        APIClient.getApplicantPerson(page, 20, businessType,
                new AsyncHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        // Cancels any earlier list load or binding call before this request
                        // becomes the tracked one.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        // Both the refresh and load-more indicators are cleared here, whichever
                        // one started the request and whether it succeeded or failed.
                        mListViewApplicant.onRefreshComplete(null);
                        mListViewApplicant.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, final String content) {

                        try {
                            BaseResponse<List<Applicant>> baseResult = new Gson().fromJson(content,
                                    new TypeToken<BaseResponse<List<Applicant>>>() {
                                    }.getType());
                            ResponseUtil.checkResponse(baseResult);
                            // Success fills the list. A not-logged-in status opens the login
                            // screen and leaves this one open. Other statuses show the server
                            // message, and any exception while parsing or checking lands in the
                            // catch and shows a format-error toast.
                            if (baseResult.isSuccess()) {
                                updateUI(baseResult.getData(), page);
                            } else if (StatusMsg.isNoLogin(baseResult.getStatus())) {
                                startActivity(LoginAct.newIntent(ApplicantPerAct.this));
                            } else {
                                showToast(StatusMsg.getStatusMsg(baseResult.getStatus(), baseResult.getMsg()));
                            }
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                    }
                });
    }

    /**
     * 提交专利权人
     */
    private void submitPatentProposer(String patentId, Applicant data) {

        APIClient.submitApplicantPatent(data, patentId,
                new BindBusinessContactionHandler());
    }


    @Override
    protected void onDestroy() {
        // Cancels whatever request is still tracked before the activity is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(this.responseHandler);
        super.onDestroy();
    }


    /**
     * Records the page, clears old rows only for page 1, then appends the new items. A page with
     * fewer than 20 items, or null, turns load-more off. For example, page 2 returning 13 items
     * sets mPage to 2 and stops further loads, while a full 20 leaves load-more on for page 3.
     */
    private void updateUI(List<Applicant> items, int page) {
        mPage = page;
        if (page == 1) {
            mApplicantListAdapter.clearData();
        }
        if (items == null || items.size() < 20) {
            mListViewApplicant.setCanLoadMore(false);
        } else {
            mListViewApplicant.setCanLoadMore(true);
        }
        mApplicantListAdapter.addAllData(items);
        mApplicantListAdapter.notifyDataSetChanged();
    }

    private void submitTrademarkProposer(Applicant data, String businessId) {
        APIClient.submitApplicantTrademark(data, businessId, new BindBusinessContactionHandler());
    }


    /**
     * Sends a fresh Applicant with only its id set, rather than the tapped object.
     */
    private void submitCopyrightProposer(String businessId, String customerId, String customerName) {
        Applicant person = new Applicant();
        person.setId(customerId);
        APIClient.submitApplicantCopyright(person, businessId, new BindBusinessContactionHandler());

    }

    /**
     * Handles every binding call. It takes over the shared mHttpHandler slot just like a list load
     * does, and on success it returns RESULT_OK to the caller and finishes.
     */
    private class BindBusinessContactionHandler extends AsyncHttpResponseHandler {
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
            StringResponse baseResult;
            try {
                baseResult = new Gson().fromJson(content, new TypeToken<StringResponse>() {
                }.getType());
                ResponseUtil.checkResponse(baseResult);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.data_format_error);
                // Returning on a parse or check error guarantees baseResult is assigned for the
                // status checks below.
                return;
            }
            if (baseResult.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else if (StatusMsg.isNoLogin(baseResult.getStatus())) {
                startActivity(LoginAct.newIntent(ApplicantPerAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(baseResult.getStatus(), baseResult.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtils.d(content);
            showToast(R.string.load_server_failure);
        }
    }
}
