/*
 * Shows a contact screen whose action button opens a help page in the web view screen, once a
 * network connection is confirmed.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.other.WebAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

/**
 * 联系客服
 */
public class ContactCustomerServiceAct extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ContactCustomerServiceAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_contact_customer_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.contact_customer_server);
    }

    @OnClick(R.id.btn_service_action)
    public void action(View view) {
        // Without a connection, only a toast is shown. Otherwise WebAct opens with a fixed title
        // and the URL from APIClient.getYinanjiedaUrl.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            startActivity(WebAct.newIntent(this, "常见问题", APIClient.getYinanjiedaUrl()));
        }
    }
}
