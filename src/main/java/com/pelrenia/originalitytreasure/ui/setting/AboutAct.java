/*
 * Shows the "About us" screen, whose single text line is the app's version name followed by a dot
 * and a fixed build number.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;

/**
 * 设置－关于
 */
public class AboutAct extends BaseActivity {

    public static Intent newIntent(Context context) {
		return new Intent(context,AboutAct.class);
	}
	@Override
	public int getContentViewResId() {
		return R.layout.act_about;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader("关于我们");
		initVersionInfo();
	}
    private void initVersionInfo(){
        String publicVersionName = Constants.AppInfo.getVersionName();
        // The fixed number is appended after the public version name, e.g. version name "1.0"
        // gives "当前版本:1.0." followed by that number.
        String currnetVersionSVN = String.valueOf(20150914);
        StringBuffer buffer = new StringBuffer();
        buffer.append("当前版本:");
        buffer.append(publicVersionName);
        buffer.append(".");
        buffer.append(currnetVersionSVN);
        TextView mVersionNameTV  = (TextView) findViewById(R.id.about_us_version_name);
        mVersionNameTV.setText(buffer.toString());
    }
}
