/*
 * Shows the user's storage space: the total, the remaining amount, and usage for documents,
 * pictures, audio and video, each as text and as a progress bar. Data is fetched on every onResume
 * while logged in, so returning from the purchase screen opened by the buy button fetches it
 * again. The request handler stores itself in mHttpHandler before running, cancelling an earlier
 * pending request, and clears the field when finished. onDestroy cancels anything left. A
 * successful response goes to setView, which formats sizes with Util.getDisplaySize and scales the
 * bars with setProgressBar.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Space;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * 存储空间
 *
 */
public class SpaceInfoAct extends BaseActivity {
    @ViewInject(R.id.tv_remaining)
    TextView mRemaining;
    @ViewInject(R.id.tv_total)
    TextView mTotal;
    @ViewInject(R.id.pb_document)
    ProgressBar mPbDocument;
    @ViewInject(R.id.pb_audio)
    ProgressBar mPbAudio;
    @ViewInject(R.id.pb_video)
    ProgressBar mPbVideo;
    @ViewInject(R.id.pb_pic)
    ProgressBar mPbPic;

    @ViewInject(R.id.tv_document)
    TextView mDocument;
    @ViewInject(R.id.tv_audio)
    TextView mAudio;
    @ViewInject(R.id.tv_video)
    TextView mVideo;
    @ViewInject(R.id.tv_pic)
    TextView mPic;
    /**
     * The request now in flight, or null. It is used the same way as in the other screens, for
     * cancelling an earlier request or cancelling on destroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, SpaceInfoAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_space_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.space);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when Constants.hashLogin() is true. Otherwise the views keep whatever they
        // last showed, which is the layout's defaults on the first visit.
        if (Constants.hashLogin()) {
            loadData();
        }
    }

    /**
     * The buy button opens PaySpaceAct. Updated figures arrive through the next onResume when the
     * user comes back.
     */
    @OnClick({R.id.tv_buy})
    public void action(View v) {
        startActivity(PaySpaceAct.newIntent(this));
    }

    private void loadData() {
        APIClient.getSpace(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels a request still pending from an earlier resume before this one takes its
                // place.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Parsing, checking and dispatching all sit in one try block, so an exception
                // thrown inside setView also ends in the data-format toast.
                try {
                    BaseResponse<Space> response = new Gson().fromJson(content, new TypeToken<BaseResponse<Space>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                    if (response.isSuccess()) {
                        setView(response.getData());
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(SpaceInfoAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                // Cleared so that onDestroy finds nothing to cancel once the request is done.
                mHttpHandler = null;
            }
        });
    }

    private void setView(Space space) {
        // A missing data object is replaced by a default Space, so the views are still written and
        // the displayed values come from Space's defaults.
        if (space == null) {
            space = new Space();
        }
        mTotal.setText(Util.getDisplaySize(space.getTotal()));
        mRemaining.setText(Util.getDisplaySize(space.getAvailable()));
        // Every bar uses the total as its maximum. Both values pass through Util.getSpace, while
        // the text labels pass the raw values through getDisplaySize.
        setProgressBar(mPbDocument, Util.getSpace(space.getTotal()), Util.getSpace(space.getDocument()));
        setProgressBar(mPbPic, Util.getSpace(space.getTotal()), Util.getSpace(space.getPicture()));
        setProgressBar(mPbAudio, Util.getSpace(space.getTotal()), Util.getSpace(space.getSound()));
        setProgressBar(mPbVideo, Util.getSpace(space.getTotal()), Util.getSpace(space.getVideo()));
        mDocument.setText(Util.getDisplaySize(space.getDocument()));
        mPic.setText(Util.getDisplaySize(space.getPicture()));
        mAudio.setText(Util.getDisplaySize(space.getSound()));
        mVideo.setText(Util.getDisplaySize(space.getVideo()));
    }

    /**
     * Maps pro as a percentage of max onto a bar fixed at 0 to 100.
     */
    private void setProgressBar(ProgressBar pb, double max, double pro) {
        pb.setMax(100);
        LogUtils.d("max:" + max + " pro:" + pro);
        // Any positive usage shows at least 1 so that small usage stays visible. For example, max
        // 1000 and pro 3 gives 0.3, which truncates to 0 and is shown as 1. Pro 250 gives 25. Zero
        // or negative usage shows 0.
        if (pro > 0) {
            int tmp = (int) (pro / max * 100);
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
    protected void onDestroy() {
        super.onDestroy();
        // Skips cancelling when no request is pending.
        if (mHttpHandler != null) {
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = null;
        }
    }
}
