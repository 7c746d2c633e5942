/*
 * Shows one web page under a header titled by the caller. newIntent packs title and url under two
 * private keys and initData reads them back. findViews sets up the header and back button, and
 * showContent loads the URL in the WebView.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 网页界面：在标题栏下显示一个网页(用户协议、常见问题、积分规则)
 */
public class WebAct extends BaseActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    private String mTitle;
    private String mUrl;
    private WebView mWebView;

    /**
     * The keys are private, so this is the way to build an intent whose extras initData can read.
     * Both strings are passed on as given, null included.
     */
    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebAct.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_multimedia_web;
    }

    @Override
    protected void initData() {
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mUrl = getIntent().getStringExtra(KEY_URL);
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        // Relies on initData having already filled mTitle.
        headerView.setTitle(mTitle);
        headerView.setLeftListener(new BackListener());
        mWebView = (WebView) findViewById(R.id.wv_web);
    }

    @Override
    protected void showContent() {
        // Links open in this WebView rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);
    }
}
