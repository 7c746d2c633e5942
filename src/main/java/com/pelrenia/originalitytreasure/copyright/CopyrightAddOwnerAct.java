/*
 * Screen with two swipeable pages for adding an applicant, the person form first and the company
 * form second. Both get the same extras bundle holding businessId and businessType. A two-button
 * RadioGroup and the ViewPager follow each other: selecting a page checks the matching button, and
 * checking a button moves the pager. newIntent builds the intent this screen expects.
 */
package com.pelrenia.originalitytreasure.copyright;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CopyrightAddOwnerAct extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Both values go into the extras, which onCreate passes unchanged as each fragment's
     * arguments.
     */
    public static Intent newIntent(Context context, String businessId, String businessType) {
        Intent intent = new Intent(context, CopyrightAddOwnerAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("businessId", businessId);
        bundle.putString("businessType", businessType);
        intent.putExtras(bundle);
        return intent;
    }

    @ViewInject(R.id.viewpager_authentication)
    private ViewPager viewPager;
    @ViewInject(R.id.rg_authentivcation)
    private RadioGroup radioGroup;
    /**
     * Filled in onCreate from the group's first two children, whose order must match the page
     * order.
     */
    private RadioButton[] buttons = new RadioButton[2];

    @Override
    public int getContentViewResId() {
        return R.layout.act_add_copyright_owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        bundle.getString("businessType");
        initHeader("申请人");
        List<Fragment> list = new ArrayList<Fragment>();
        Fragment fragment = new CopyrightAddPersonFrag();
        fragment.setArguments(bundle);
        list.add(fragment);
        fragment = new CopyrightAddCompanyFrag();
        fragment.setArguments(bundle);
        list.add(fragment);

        // Assumes the radio group's first two children are RadioButtons; any other child type
        // would fail the cast.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (RadioButton) radioGroup.getChildAt(i);
        }

        // The first button is checked before the checked-change listener is attached, so this does
        // not move the pager.
        buttons[0].setChecked(true);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), this, list));
        viewPager.setOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // With two pages, pageIndex is 0 or 1. Checking the button triggers onCheckedChanged,
        // which selects the same page again.
        buttons[pageIndex].setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.personal_authentication:
                // Each button ID is tied to a fixed page index, so reordering the fragment list
                // means updating these cases too.
                viewPager.setCurrentItem(0);
                break;
            case R.id.company_authentication:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }
}
