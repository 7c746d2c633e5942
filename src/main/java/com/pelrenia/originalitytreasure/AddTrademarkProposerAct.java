/*
 * Hosts a two-page screen for adding a proposer to the business named by the "businessId" extra. A
 * radio group and a view pager are kept in step. onCreate builds both fragments with the same
 * argument bundle and binds the first two radio buttons. Only after that does it attach the page
 * and check listeners. Selecting a page checks the button at that index, and checking a button
 * moves the pager to the page mapped to that button's id.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增权利人
 */
public class AddTrademarkProposerAct extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the first two children of rGroup, by index. onPageSelected indexes this array by page
     * number, so the pager must have no more pages than this array has slots.
     */
    private RadioButton[] buttons = new RadioButton[2];
    @ViewInject(R.id.rg_authentivcation)
    private RadioGroup rGroup;
    @ViewInject(R.id.viewpager_authentication)
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private String businessId;


    /**
     * Builds the launch intent carrying the "businessId" extra that onCreate reads back and hands
     * to both fragments.
     */
    public static Intent newIntent(Context context, String businessId) {
        Intent intent = new Intent(context, AddTrademarkProposerAct.class);
        intent.putExtra("businessId", businessId);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_add_trademark_proposer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.add_proposer);
        businessId = getIntent().getStringExtra("businessId");
        fragments = new ArrayList<Fragment>();
        // One bundle instance is given to both fragments, so each receives the same businessId
        // argument.
        Bundle bundle = new Bundle();
        bundle.putString("businessId", businessId);


        AddTradeProposerCompanyFrag companyFrag = new AddTradeProposerCompanyFrag();
        companyFrag.setArguments(bundle);
        fragments.add(companyFrag);
        AddTradeProposerPersonFrag personFrag = new AddTradeProposerPersonFrag();
        personFrag.setArguments(bundle);
        fragments.add(personFrag);
        // Assumes rGroup's first two children exist and are RadioButtons. A child of another type
        // fails the cast here, and a missing child leaves a null slot.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (RadioButton) rGroup.getChildAt(i);
        }
        // This check happens before the listeners are set at the end of onCreate, so it does not
        // trigger onCheckedChanged.
        buttons[0].setChecked(true);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(),
                this, fragments));
        viewPager.setOnPageChangeListener(this);
        rGroup.setOnCheckedChangeListener(this);


    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Checking the button fires onCheckedChanged, which asks the pager for a page index again,
        // so tab and page stay in step whichever side moved first.
        buttons[arg0].setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id to a fixed page index: personal_authentication to 0 and
        // company_authentication to 1. Any other id leaves the pager where it is.
        switch (checkedId) {
            case R.id.personal_authentication:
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
