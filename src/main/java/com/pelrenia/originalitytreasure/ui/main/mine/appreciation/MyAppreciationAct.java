/*
 * Shows the user's storage use and the two paid add-ons offered by the server, and opens the
 * purchase screen for each. findViews wires the views and calls loadData only when
 * Constants.hashLogin is true; tapping the DefaultView retries loadData at any time. loadData
 * fetches a BaseResponse holding used and total space plus a list of Space offers. It moves
 * DefaultView through loading, showData and error, and on success passes the reply to setView.
 * setView fills the usage text and progress bar and binds the first offer to ExpandSpaceAct and
 * the second to SecrecyServiceAct.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.appreciation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Space;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.lang.reflect.Type;
import java.util.List;

public class MyAppreciationAct extends BaseActivity {

    private TitleValuePairView buySpacePairTV;
    private TitleValuePairView secrecyPairTV;
    private TextView mHasUsedSpace;
    private TextView mTotalSpace;
    private ProgressBar mProgressBar;
    private DefaultView mDefaultView;

    /**
     * Handler of the running space request, or null; loadData cancels it before starting a new
     * one, and onDestroy cancels it on exit.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MyAppreciationAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_appreciation;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_appreciation);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buySpacePairTV = (TitleValuePairView) findViewById(R.id.my_appreciation_expand_space);
        secrecyPairTV = (TitleValuePairView) findViewById(R.id.my_appreciation_secrecy);
        mHasUsedSpace = (TextView) findViewById(R.id.tv_my_appreciation_space);
        mTotalSpace = (TextView) findViewById(R.id.tv_my_total_space);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_my_appreciation_space);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);

        // With no login, no request is sent here, but the user can still start loadData by tapping
        // the DefaultView.
        if (Constants.hashLogin()) loadData();
        // The tap listener lets the user retry after an error status.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });
    }

    private void loadData() {
        APIClient.getSpace(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels an earlier request still pending, so rapid retries leave only the newest
                // one writing to the views.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // The anonymous TypeToken subclass keeps the generic List<Space> type, so Gson
                    // builds Space items rather than untyped maps.
                    Type type = new TypeToken<BaseResponse<List<Space>>>() {
                    }.getType();
                    BaseResponse<List<Space>> response = new Gson().fromJson(
                            content, type);
                    // Any exception thrown while parsing or checking is caught below, which sets
                    // the error status and shows the data format message.
                    ResponseUtil.checkResponse(response);

                    if (response.isSuccess()) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                        setView(response);
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        startActivity(LoginAct.newIntent(MyAppreciationAct.this));
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mDefaultView.setStatus(DefaultView.Status.error);
                // A transport failure also shows the data format message here, not the request
                // error message used by the purchase screens.
                showToast(R.string.tip_data_format_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                // Clears the handler so that onDestroy has nothing left to cancel.
                hideLoadingView();
            }
        });
    }

    private void setView(final BaseResponse<List<Space>> data) {
        // 默认两组数据，存在其他情况再做考虑
        if (data != null) {
            // Used and total come from the top level of the response, not from the Space list; the
            // text goes through Util.getDisplaySize, and the bar values go through Util.getSpace.
            mHasUsedSpace.setText(String.format(getString(R.string.space_used), Util.getDisplaySize(data.getUsed())));
            mTotalSpace.setText(String.format(getString(R.string.space_total), Util.getDisplaySize(data.getTotal())));
            setProgressBar(mProgressBar, Util.getSpace(data.getTotal()), Util.getSpace(data.getUsed()));
            final List<Space> mData = data.getData();
            // Offers are matched by position: index 0 becomes the expand-space row and index 1
            // becomes the secrecy row.
            if (mData != null && mData.size() > 0) {
                buySpacePairTV.setTitleClick(mData.get(0).getDescribe(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the offer's id and price on to ExpandSpaceAct as its businessId
                        // and price extras.
                        startActivity(ExpandSpaceAct.newIntent(MyAppreciationAct.this, mData.get(0).getId(), mData.get(0).getPrice()));
                    }
                });
                secrecyPairTV.setTitleClick(mData.get(1).getDescribe(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The secrecy screen also gets the response's costprice, which it shows
                        // struck through next to the offer price.
                        startActivity(SecrecyServiceAct.newIntent(MyAppreciationAct.this, mData.get(1).getId(), data.getCostprice(), mData.get(1).getPrice()));
                    }
                });
            }
        }
    }

    /**
     * Scales pro against max onto a 0 to 100 bar. Example: max 1000 and pro 250 give 25; pro 3
     * gives 0.3, which truncates to 0 and is raised to 1 so any use stays visible; pro 0 or less
     * gives 0.
     */
    private void setProgressBar(ProgressBar pb, double max, double pro) {
        pb.setMax(100);
        LogUtils.d("max:" + max + " pro:" + pro);
        if (pro > 0) {
            int tmp = (int) ((pro / max) * 100);
            if (tmp < 1) {
                pb.setProgress(1);
            } else {
                pb.setProgress(tmp);
            }
        } else {
            pb.setProgress(0);
        }
    }

    @Override
    protected void showContent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
