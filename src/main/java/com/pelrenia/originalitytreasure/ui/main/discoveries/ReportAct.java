/*
 * Screen where the user picks one reason from a server-supplied list and reports a discovery,
 * whose id arrives in the "id" extra put there by newIntent. showContent starts loadData and makes
 * the DefaultView's tap retry it. A successful response inflates one row per report type, each
 * tagged with its list index, and a tapped row is marked through onClick and chooseItem. The
 * submit button sends the chosen type's code, and the activity finishes after a successful report.
 * Both requests share mHttpHandler: each cancels the request still held there before taking its
 * place, and onDestroy cancels the last one.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReportType;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:  举报
 */
public class ReportAct extends BaseActivity implements View.OnClickListener {

    /**
     * Drawable ids for a row's unselected and selected marker.
     */
    private static final int SELECT_NO = R.mipmap.orifinality_select_no;
    private static final int SELECT_YES = R.mipmap.orifinality_select_yes;

    private String discoveryId;
    /**
     * Index of the chosen row in reports and selectIVs, or -1 while no row has been chosen.
     */
    private int selectedId = -1;
    /**
     * Replaced by the server list in initReportItems; its indexes line up with selectIVs and with
     * the row tags.
     */
    private List<ReportType> reports = new ArrayList<>();
    private List<ImageView> selectIVs = new ArrayList<>();

    private DefaultView mDefaultView;
    private LinearLayout reportContainer;
    private Button submitBtn;

    /**
     * The request currently in flight, or null once it has finished or been cancelled.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * The "id" key must match the one read back in initData.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, ReportAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_report;
    }

    @Override
    protected void initData() {
        discoveryId = getIntent().getStringExtra("id");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_report);
        headerView.setLeftListener(new BackListener());

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        reportContainer = (LinearLayout) findViewById(R.id.report_reason_list);
        submitBtn = (Button) findViewById(R.id.btn_report_submit);
        // report() looks up reports with selectedId, so submitting relies on a row having been
        // chosen first; chooseItem is what makes this button visible.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                report();
            }
        });
    }

    @Override
    protected void showContent() {
        mDefaultView.setHidenOtherView(reportContainer);
        // A tap on the DefaultView, such as on its error or empty state, runs the same request
        // again.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });
        loadData();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The tag is the Integer row index set in initReportItems, so only report rows may use
        // this listener.
        chooseItem((Integer) v.getTag());
    }

    /**
     * An empty or null list shows the no-data state and builds nothing. Otherwise each row is
     * inflated, titled with its type's name, and tagged with its index; for three types the rows
     * get tags 0, 1 and 2 and selectIVs receives three markers in the same order.
     */
    private void initReportItems(List<ReportType> reportItemList) {
        if (reportItemList == null || reportItemList.size() == 0) {
            mDefaultView.setStatus(DefaultView.Status.nodata);
            return;
        }
        mDefaultView.setStatus(DefaultView.Status.showData);
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int reportId = 0; reportId < reportItemList.size(); reportId++) {
            View itemView = mInflater.inflate(R.layout.report_item_view, null);
            TextView titleTV = (TextView) itemView.findViewById(R.id.report_item_view_title);
            titleTV.setText(reportItemList.get(reportId).getName());
            selectIVs.add((ImageView) itemView.findViewById(R.id.report_item_view_state));
            itemView.setOnClickListener(this);
            itemView.setTag(reportId);
            reportContainer.addView(itemView);
        }
        // Assigned after the rows exist, so reports.get(tag) is always the type shown on the
        // tapped row.
        reports = reportItemList;
    }

    /**
     * Clears every marker before setting one, so tapping row 2 after row 0 leaves only row 2
     * marked. The id comes from a row tag, which is 0 or more, so choosing a row always shows the
     * submit button.
     */
    private void chooseItem(int id) {
        resetSelectIVs();
        selectIVs.get(id).setImageResource(SELECT_YES);
        selectedId = id;
        if (-1 != selectedId) {
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    private void resetSelectIVs() {
        for (ImageView view : selectIVs) {
            view.setImageResource(SELECT_NO);
        }
    }

    /**
     * Fetches the report types and drives the DefaultView through loading, then data, no-data or
     * error.
     */
    private void loadData() {
        APIClient.getReportType(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mDefaultView.setStatus(DefaultView.Status.loading);
                // Cancels any request still running, including a pending report, before this one
                // registers as the current request.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Cleared when the request ends, whatever its outcome, so onDestroy has nothing
                // left to cancel.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                BaseResponse<List<ReportType>> response;
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // ReportType elements instead of generic maps.
                    Type type = new TypeToken<BaseResponse<List<ReportType>>>() {
                    }.getType();
                    response = (BaseResponse<List<ReportType>>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    initReportItems(response.getData());
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport-level failure: error state, so the user can tap to retry.
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    private void report() {
        // Index lookup relies on selectedId being a valid row chosen through chooseItem.
        String reportCode = reports.get(selectedId).getCode();
        APIClient.reportOriginality(discoveryId, reportCode, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // The loading view shown here is hidden again in both onSuccess and onFailure.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();

                StringResponse response;
                try {
                    Gson gson = new Gson();
                    response = NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    showToast(R.string.discovery_report_success);
                    // The screen closes only after the server confirms the report; a failure keeps
                    // it open so the user can resubmit.
                    finish();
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
        // Cancels whichever request is still held so it stops once the screen is gone.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;

        // reports is set to null here, so no method that reads it may run after onDestroy.
        reports.clear();
        reports = null;
        selectIVs.clear();
        reportContainer.removeAllViews();
    }
}
