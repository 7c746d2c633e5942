/*
 * Shows the image stored at a PatentDetails record's liceurl full screen. newIntent puts that URL
 * in the "url" extra, initData copies it into proxyUrl, and findViews hands it to ImageLoader.
 * findViews therefore relies on initData having run first.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class PatentShowPowerAct extends BaseActivity {

    private String proxyUrl;

    /**
     * A null liceurl is passed through as a null extra, so ImageLoader then receives a null URL.
     */
    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, PatentShowPowerAct.class);
        intent.putExtra("url", mInfo.getLiceurl());
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_show_power;
    }

    @Override
    protected void initData() {
        proxyUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_service_proxy);
        headerView.setLeftListener(new BackListener());
        ImageView proxyIV = (ImageView) findViewById(R.id.img_patent_show_power);
        ImageLoader.getInstance().displayImage(proxyUrl, proxyIV, DisplayImageOptionsUtil.imageOptions);
    }

    @Override
    protected void showContent() {
    }
}
