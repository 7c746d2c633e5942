/*
 * Builds the About Us screen: a header whose back button closes it, and a version line made from
 * the app's version name, a dot and a fixed build identifier.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 关于我们界面
 */
public class AboutUsAct extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutUsAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_setting_about_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_title_about_us);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
    }

    @Override
    protected void showContent() {

        // The text is built as version name, then ".", then svnId; a version name of "2.1" gives
        // "2.1." followed by svnId.
        String version = Constants.AppInfo.getVersionName();
        String svnId = "20151215";
        StringBuffer mStringBuffer = new StringBuffer();
        mStringBuffer.append(version);
        mStringBuffer.append(".");
        mStringBuffer.append(svnId);
        TextView versionTV = (TextView) findViewById(R.id.tv_about_us_version);
        // append keeps any text the layout already puts in this TextView, so the version follows
        // that label instead of replacing it.
        versionTV.append(mStringBuffer.toString());
    }
}
