/*
 * Shows the signed-in user's applicants as a paged, pull-to-refresh list and lets them add, edit,
 * delete or pick one. What a pick does depends on the business type read from the launch intent.
 * findViews wires the header, add button, list listeners and placeholder view, then starts loading
 * page 1. loadData, deleteApplicant and ResponseHandler all use the single mHttpHandler slot: each
 * cancels whatever request the slot holds in onPreExecute, stores itself there, and clears it on
 * finish. onDestroy cancels whatever is still held.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.add.AddApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.edit.EditApplicantAct;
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

public class MyApplicantsAct extends BaseActivity {

    /**
     * Both request codes lead to a success toast and a list refresh in onActivityResult, and only
     * when the child activity returns RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_APPLICANT  = 1001;
    private static final int REQUEST_CODE_EDIT_APPLICANT = 1002;

    /**
     * Values compared against businessType. APPLICANT_MINE means the user's own list; any other
     * value is also sent as the server-side type filter in loadData.
     */
    public static final String APPLICANT_COPYRIGHT = "copyright";
    public static final String APPLICANT_PATENT = "patent";
    public static final String APPLICANT_TESTIFY = "certification";
    public static final String APPLICANT_TRADEMARK = "brand";
    public static final String APPLICANT_MINE = "mine";

    /**
     * Compared only as the argument of equals on the constants, so a missing extra (null) simply
     * matches no branch.
     */
    private String businessType;
    /**
     * Record the chosen applicant is submitted against; it is an empty string when the activity
     * was started through the two-argument newIntent.
     */
    private String businessId;

    private PullRefreshListView mListView;
    private ApplicantsAdapter   mAdapter;
    /**
     * Request currently in flight; a new request cancels the one held here first.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last page number applied by updateUI; load-more asks for the page after it.
     */
    private int    mPage;
    private DefaultView mDefaultView;

    /**
     * For callers that never submit against a record, so the business id is left empty.
     */
    public static Intent newIntent(Context context, String businessType) {
        return newIntent(context, businessType, "");
    }
    public static Intent newIntent(Context context, String businessType, String businessId){
        Intent intent = new Intent(context, MyApplicantsAct.class);
        intent.putExtra("business_type", businessType);
        intent.putExtra("business_id", businessId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_applicants;
    }

    @Override
    protected void initData() {
        businessType = getIntent().getStringExtra("business_type");
        businessId = getIntent().getStringExtra("business_id");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_applicants);
        headerView.setLeftListener(new BackListener());

        AddDataView mAddData = (AddDataView) findViewById(R.id.add_data);
        mAddData.init(R.string.applicants_add_one, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = AddApplicantAct.newIntent(MyApplicantsAct.this,businessType);
                startActivityForResult(intent, REQUEST_CODE_ADD_APPLICANT);
            }
        });

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mAdapter = new ApplicantsAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Applicant applicant = (Applicant) adapterView.getItemAtPosition(position);
                if (APPLICANT_MINE.equals(businessType)) {
                    Intent intent = EditApplicantAct.newIntent(MyApplicantsAct.this, applicant,businessType);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_APPLICANT);

                }else if (APPLICANT_TESTIFY.equals(businessType)) {
                    // These extra keys are what the calling screen reads back from the result.
                    Intent intent = new Intent();
                    intent.putExtra("applicant_name", applicant.getApplicantName());
                    intent.putExtra("applicant_type", applicant.getType());
                    intent.putExtra("applicant_card", applicant.getCardnum());

                    setResult(RESULT_OK, intent);
                    finish();

                }else if (APPLICANT_PATENT.equals(businessType)) {
                    submitPatentApplicant(applicant,businessId);

                }else if (APPLICANT_TRADEMARK.equals(businessType)) {
                    submitTrademarkApplicant(applicant,businessId);

                }else if (APPLICANT_COPYRIGHT.equals(businessType)) {
                    submitCopyrightApplicant(applicant,businessId);
                }
            }
        });
        // Long press asks for confirmation before deleting; returning true consumes the press so
        // the item click does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Applicant applicant = (Applicant) adapterView.getItemAtPosition(position);
                AlertDialogUtil.showMsgRightDialog(MyApplicantsAct.this, getString(R.string.mine_applicants_confirm_delete),
                        getString(R.string.delete), new AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                deleteApplicant(applicant.getId());
                            }
                        });
                return true;
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // When offline, ends the refresh indicator without sending a request, so the list
                // does not stay stuck in its refreshing state.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                    mListView.onRefreshComplete(null);
                    return;
                }
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Same offline guard for paging; only the load-more indicator is ended.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                    mListView.onLoadMoreComplete();
                    return;
                }
                loadData(mPage + 1);
            }
        });
        mListView.setCanRefresh(true);
        mDefaultView.setHidenOtherView(mListView);
        // Tapping the placeholder, for example after an error, shows loading again and retries
        // from page 1.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });
        // Initial load on screen creation, with the placeholder in its loading state until the
        // response arrives.
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1);
    }

    @Override
    protected void showContent() {

    }

    private void deleteApplicant(String applicantId) {
        APIClient.deleteApplicant(applicantId, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Claims the shared request slot, so a delete supersedes a page load still
                // running.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only clears the slot; the loading view is hidden in onSuccess and onFailure
                // instead.
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                // A parse error or an exception from checkResponse lands in the catch block and
                // shows the data-format toast. A non-success status shows nothing.
                try {
                    Gson gson = new Gson();
                    StringResponse response = gson.fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                    if (response.isSuccess()) {
                        showToast(R.string.del_success);
                        // Asks the list to refresh so the deleted row is no longer shown.
                        mListView.triggerRefresh(true);
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }
        });
    }

    private void loadData(final int page) {
        // The mine list is requested with an empty type, meaning no filter; every other business
        // type is passed through as the filter.
        String type = "";
        if(!APPLICANT_MINE.equals(businessType)){
            type = businessType;
        }

        APIClient.getApplicantPerson(page,Constants.LIST_LOAD_COUNT_MORE,type,new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                // Ends both the refresh and load-more indicators whichever one started this
                // request and whether it succeeded or failed.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<Applicant>>>() {}.getType();
                    BaseResponse<List<Applicant>> response = gson.fromJson(content,type);
                    ResponseUtil.checkResponse(response);
                    if (response.isSuccess()) {
                        // The placeholder state follows the server's overall total, not the size
                        // of this page. For example, total "0" shows the no-data state, while a
                        // later page that comes back empty still shows data because the total is
                        // above zero.
                        if (Util.String2Int(response.getTotal()) > 0) {
                            mDefaultView.setStatus(DefaultView.Status.showData);
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.nodata);
                        }
                        updateUI(response.getData(), page);
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        startActivity(LoginAct.newIntent(MyApplicantsAct.this));
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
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

    /**
     * Page 1 replaces the adapter contents and later pages append. Load-more is enabled only when
     * the page returned at least 15 items. For example, 15 items turns it on, 7 turns it off, and
     * null data turns it off.
     */
    private void updateUI(List<Applicant> data, int page) {
        mPage = page;
        if (page == 1) {
            mAdapter.clearData();
        }
        if (data != null && data.size() >= 15) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * All three submit helpers share ResponseHandler, which closes this screen with RESULT_OK once
     * the server accepts the applicant.
     */
    private void submitTrademarkApplicant(Applicant applicant,String brandId){
        APIClient.submitApplicantTrademark(applicant,brandId,new ResponseHandler());
    }

    private void submitCopyrightApplicant(Applicant applicant,String softId){
        APIClient.submitApplicantCopyright(applicant,softId,new ResponseHandler());
    }

    private void submitPatentApplicant(Applicant applicant,String patentId){
        APIClient.submitApplicantPatent(applicant,patentId,new ResponseHandler());
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list untouched.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_APPLICANT: {
                    showToast(R.string.tip_create_applicant_success);
                    mListView.triggerRefresh(true);
                }
                break;
                case REQUEST_CODE_EDIT_APPLICANT: {
                    showToast(R.string.tip_edit_applicant_success);
                    mListView.triggerRefresh(true);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any request still in flight when the screen goes away.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    /**
     * Shows each applicant's name and reveals the applicant_full marker when fields required for
     * that applicant type and the current business type are blank. In non-mine modes the edit icon
     * opens the editor.
     */
    private class ApplicantsAdapter extends BaseAdapter<Applicant> {

        public ApplicantsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemResource(int itemViewType) {
            return R.layout.item_applicant_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final Applicant item = getItem(position);
            TextView name = (TextView) holder.getView(R.id.applicant_name);
            name.setText(item.getApplicantName());

            TextView full = (TextView) holder.getView(R.id.applicant_full);
            // Reset on every bind because rows are recycled; otherwise a marker shown for an
            // earlier item would persist.
            full.setVisibility(View.GONE);

            // Type is matched by substring in the order "1", "2", "3", so a type string containing
            // both "1" and "2" follows the type-1 rule. Spaces are stripped before each emptiness
            // check, so a field of only spaces counts as blank. Type 1 requires card number and
            // name.
            if(item.getType().contains("1")){
                if(TextUtils.isEmpty(item.getCardnum().replace(" ","")) || TextUtils.isEmpty(item.getApplicantName().replace(" ",""))){
                    full.setVisibility(View.VISIBLE);
                }
            }else if(item.getType().contains("2")){
                // Type-2 requirements vary by mode. Mine needs name, card number and liceurl;
                // trademark needs name and liceurl; certification needs name and card number; any
                // other mode needs only the name.
                if(APPLICANT_MINE.equals(businessType)){
                    if(TextUtils.isEmpty(item.getApplicantName().replace(" ","")) || TextUtils.isEmpty(item.getCardnum().replace(" ","")) || TextUtils.isEmpty(item.getLiceurl().replace(" ",""))){
                        full.setVisibility(View.VISIBLE);
                    }
                }else if(APPLICANT_TRADEMARK.equals(businessType)){
                    if(TextUtils.isEmpty(item.getApplicantName().replace(" ","")) || TextUtils.isEmpty(item.getLiceurl().replace(" ",""))){
                        full.setVisibility(View.VISIBLE);
                    }
                }else if(APPLICANT_TESTIFY.equals(businessType)){
                    if(TextUtils.isEmpty(item.getApplicantName().replace(" ","")) || TextUtils.isEmpty(item.getCardnum().replace(" ",""))){
                        full.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(TextUtils.isEmpty(item.getApplicantName().replace(" ",""))){
                        full.setVisibility(View.VISIBLE);
                    }
                }
            }else if(item.getType().contains("3")){
                // Type 3 requires name, frontcardurl and liceurl.
                if(TextUtils.isEmpty(item.getApplicantName().replace(" ","")) || TextUtils.isEmpty(item.getFrontcardurl().replace(" ","")) || TextUtils.isEmpty(item.getLiceurl().replace(" ",""))){
                    full.setVisibility(View.VISIBLE);
                }
            }

            ImageView edit = (ImageView) holder.getView(R.id.applicant_edit);
            // In mine mode the icon is only an arrow, since tapping the row already opens the
            // editor. In other modes tapping the row selects the applicant, so the icon is the way
            // to edit it.
            if (APPLICANT_MINE.equals(businessType)) {
                edit.setImageResource(R.mipmap.icon_arrow_right);
            }else{
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = EditApplicantAct.newIntent(MyApplicantsAct.this, item,businessType);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_APPLICANT);
                    }
                });
            }
            return convertView;
        }
    }


    private class ResponseHandler extends TextHttpResponseHandler{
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
            // On a parse or check failure the method returns early, so the null response is never
            // read below.
            BaseResponse response = null;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                response = gson.fromJson(content, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }

            if (response.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                startActivity(LoginAct.newIntent(MyApplicantsAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A network failure leaves the screen open so the user can pick again.
            LogUtils.d(content);
            showToast(R.string.tip_http_request_error);
        }
    }


}
