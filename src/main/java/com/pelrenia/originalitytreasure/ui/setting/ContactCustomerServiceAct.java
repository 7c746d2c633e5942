/*
 * Shows the customer-service screen, whose single clickable row opens the common-questions web
 * page in WebAct. The activity itself is the row's click listener. Each click checks connectivity
 * first and starts WebAct only when a connection is reported; otherwise it shows a no-network
 * toast.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;

/**
 * 联系客服界面
 */
public class ContactCustomerServiceAct extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, ContactCustomerServiceAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_custom_service;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        // The same string resource is this header's title and the title passed to WebAct in
        // onClick.
        headerView.setTitle(R.string.header_title_commonly_question);
        headerView.setLeftListener(new BackListener());

        RelativeLayout questionRL = (RelativeLayout) findViewById(R.id.ly_problems);
        questionRL.setOnClickListener(this);
    }

    @Override
    protected void showContent() {

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Without a connection no page opens and only the toast appears.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            String title = getString(R.string.header_title_commonly_question);
            // The page address comes from APIClient rather than being kept in this class.
            String webPageUrl = APIClient.getYinanjiedaUrl();
            startActivity(WebAct.newIntent(this, title, webPageUrl));
        }
    }
}
