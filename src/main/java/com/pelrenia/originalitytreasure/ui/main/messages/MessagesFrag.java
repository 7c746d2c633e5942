package com.pelrenia.originalitytreasure.ui.main.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.MessageStatistics;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 消息的F-Main
 * <p>
 * 提供订单消息和点赞消息的入口。
 * </p>
 *
 */
public class MessagesFrag extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_CODE_RESULT = 0;
    private LinearLayout contentLL;
    private DefaultView mDefaultView;
    private RelativeLayout orderRL, praiseRL;// 消息（秀友＋订单）的布局
    private TextView orderNumTV, praiseNumTV;// 消息（秀友＋订单）的信息数量
    private BadgeView praiseBadgeView, orderBadgeView;
    private TextHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentView() {
        return R.layout.frag_messages;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initView(view);
        // initView must run first, because mDefaultView is only assigned there.
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData();

    }

    /**
     * 标题栏
     */
    private void initHeader(View view) {
        HeaderView headerView = (HeaderView) view.findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.ONLY_TITLE);
        headerView.setTitle(R.string.header_title_messages);
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        contentLL = (LinearLayout) view.findViewById(R.id.ll_frag_messages_content);
        orderRL = (RelativeLayout) view.findViewById(R.id.rl_messages_order);
        praiseRL = (RelativeLayout) view.findViewById(R.id.rl_messages_praise);
        orderNumTV = (TextView) orderRL.findViewById(R.id.tv_frag_messages_order_num);
        praiseNumTV = (TextView) praiseRL.findViewById(R.id.tv_frag_messages_praise_num);
        // Each badge is attached to its count TextView, so the number shows through the badge
        // rather than through the TextView text.
        praiseBadgeView = new BadgeView(getActivity());
        orderBadgeView = new BadgeView(getActivity());
        praiseBadgeView.setGravity(Gravity.CENTER);
        orderBadgeView.setGravity(Gravity.CENTER);
        praiseBadgeView.setTargetView(praiseNumTV);
        orderBadgeView.setTargetView(orderNumTV);

        orderRL.setOnClickListener(this);
        praiseRL.setOnClickListener(this);
        mDefaultView.setHidenOtherView(contentLL);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // The retry tap only reloads when a connection exists. Otherwise it shows a toast
                // and the current status stays.
                if (!HttpStateUtil.isConnect(getActivity())) {
                    showShortToast(R.string.tip_net_no_collect);
                } else {
                    loadData();
                }
            }
        });
    }

    /**
     * 确定View点击事件
     */
    @Override
    public void onClick(final View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.rl_messages_praise:
                startActivityForResult(MessagesPraiseAct.newIntent(getActivity()), REQUEST_CODE_RESULT);
                break;
            case R.id.rl_messages_order:
                startActivityForResult(MessagesOrderAct.newIntent(getActivity()), REQUEST_CODE_RESULT);
                break;
            default:
                break;
        }

    }

    /**
     * 界面回调事件
     * <p>
     * 1.更新消息数字
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens use the same request code, so returning RESULT_OK from either one
        // reloads all counts. Any other result leaves the badges as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    loadData();
                    break;
                default:
                    break;
            }
        }

    }


    private void loadData() {
        APIClient.getMessageStatistics(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any request still held in mHttpHandler before storing this one. This
                // keeps at most one statistics request tracked at a time, and onFinish clears the
                // reference.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<MessageStatistics>> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<MessageStatistics>>>() {
                    }.getType();
                    response = (BaseResponse<List<MessageStatistics>>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    // A parse failure or a failed response check logs, toasts and shows the error
                    // status on the default view.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    updateUI(response.getData());
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_http_request_error);
            }

        });
    }

    private void updateUI(List<MessageStatistics> data) {
        // A null or empty list leaves both badges untouched.
        if (data != null && data.size() > 0) {
            // With two or more entries, each one sets a badge by its typesystem: "2" is orders and
            // "3" is praise. Any other value is skipped, and a later entry of the same type
            // overwrites an earlier one.
            if (data.size() > 1) {
                for (int i = 0; i < data.size(); i++) {
                    MessageStatistics messageStatistics = data.get(i);
                    if ("2".equals(messageStatistics.getTypesystem())) {
                        orderBadgeView.setBadgeCount(Util.String2Int(messageStatistics.getNum()));
                    } else if ("3".equals(messageStatistics.getTypesystem())) {
                        praiseBadgeView.setBadgeCount(Util.String2Int(messageStatistics.getNum()));
                    }
                }
            } else {
                // With a single entry, only that type's badge is set and the other badge is
                // hidden.
                MessageStatistics messageStatistics = data.get(0);
                if ("2".equals(messageStatistics.getTypesystem())) {
                    orderBadgeView.setBadgeCount(Util.String2Int(messageStatistics.getNum()));
                    praiseBadgeView.setVisibility(View.GONE);
                } else if ("3".equals(messageStatistics.getTypesystem())) {
                    praiseBadgeView.setBadgeCount(Util.String2Int(messageStatistics.getNum()));
                    orderBadgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request still recorded in mHttpHandler, if any, so no callback runs once the
        // fragment is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded on resume only while Constants.HAS_pushed is set. The flag is not
        // reset here, so every resume reloads while it stays true.
        if (Constants.HAS_pushed) {
            loadData();
        }

    }

}
