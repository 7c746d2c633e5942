/*
 * Shows a three-page swipeable guide on first launch and sends the user straight to WelcomeAct on
 * later launches. A boolean in a private preferences file records whether the guide has been seen.
 * onCreate reads that flag and, on the first run, flips it to false. It then builds one
 * GuiderPageFrag per page, each given its position as an argument, and hands them to a ViewPager
 * through GuiderPageAdapter.
 */
package com.pelrenia.originalitytreasure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.ixdavan.lib.BaseFragment;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.adapter.GuiderPageAdapter;
import com.pelrenia.originalitytreasure.ui.welcome.GuiderPageFrag;
import com.pelrenia.originalitytreasure.ui.welcome.WelcomeAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuiderPageAct extends BaseActivity {

    private final int FRAGMENT_COUNT = 3;
    private List<BaseFragment> fragments;
    private ViewPager viewPager;
    private GuiderPageAdapter mAdapter;
    private static final String SHAREDPREFERENCES_NAME = "prefs_frag";
    private SharedPreferences prefs = null;
    private boolean isFirstIn = false;

    @Override
    public int getContentViewResId() {
        // requestWindowFeature only takes effect before content is set on the window, so the title
        // bar is removed here, where the layout id is supplied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题栏
        return R.layout.activity_guider_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // The default of true means a fresh install, with no stored key, counts as the first run.
        isFirstIn = prefs.getBoolean("isFirstIn", true);
        if (!isFirstIn) {
            Intent intent = new Intent(this, WelcomeAct.class);
            startActivity(intent);
            finish();
        } else {
            // The flag is cleared as soon as the guide is shown, so it appears only once even if
            // the user leaves before the last page.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstIn", false);
            editor.apply();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager_guider);
        fragments = new ArrayList<>();
        // With FRAGMENT_COUNT of 3, the fragments receive positions 0, 1 and 2 under the key
        // "index".
        for (int i = 0; i < FRAGMENT_COUNT; i++) {
            GuiderPageFrag fragment = new GuiderPageFrag();
            Bundle bundle = new Bundle();
            bundle.putInt("index",i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        mAdapter = new GuiderPageAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(mAdapter);
    }
}
