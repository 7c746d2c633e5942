/*
 * Hosts the applicant-editing screen: it reads an applicant and a business type from the launching
 * intent, builds a tab row and a list of edit fragments whose set depends on that type, then
 * highlights and shows the tab that matches the applicant's numeric type. mFragment and menus are
 * filled in step, so position i in each list matches child i of menuLL. initData must run before
 * findViews, and findViews before showContent, because each reads what the one before it stored.
 * The cancel button returns RESULT_CANCELED, and saving is done by the fragments.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑申请人
 */
public class EditApplicantAct extends BaseActivity {
    /**
     * Edit fragments in tab order; an index into this list is also an index into menus and into
     * the children of menuLL.
     */
    private List<BaseFragment> mFragment;//多个Frag
    private List<String> menus = new ArrayList<>();//菜单条目
    private String businessType;//业务类型
    private LinearLayout menuLL;
    private Applicant mApplicant;


    public static Intent newIntent(Context context, Applicant applicant, String businessType) {
        Intent intent = new Intent(context, EditApplicantAct.class);
        intent.putExtra("business_type", businessType);
        intent.putExtra("applicant", applicant);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_add_applicant;
    }

    @Override
    protected void initData() {
        // Either value is null if the intent lacks the extra; every later comparison calls equals
        // on the literal, so a null type falls through to the default branch.
        businessType = getIntent().getStringExtra("business_type");
        mApplicant = (Applicant) getIntent().getSerializableExtra("applicant");
        mFragment = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.THREE_TEXT);
        headerView.setTitle(R.string.header_title_edit_applicant);
        headerView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        menuLL = (LinearLayout) findViewById(R.id.ll_add_applicant);

        // One Bundle is shared by all three fragments, so each receives the same business type and
        // applicant.
        Bundle bundle = new Bundle();
        bundle.putString("business_type", businessType);
        bundle.putSerializable("applicant", mApplicant);

        // All three fragments are created on every call, but only those added to mFragment can be
        // shown by checkFragment.
        EditPersonApplicantFrag personApplicantFrag = new EditPersonApplicantFrag();
        personApplicantFrag.setArguments(bundle);
        EditCompanyApplicantFrag companyApplicantFrag = new EditCompanyApplicantFrag();
        companyApplicantFrag.setArguments(bundle);
        EditIndividualBusinessApplicantFrag individualBusinessApplicantFrag = new EditIndividualBusinessApplicantFrag();
        individualBusinessApplicantFrag.setArguments(bundle);
        // "brand" offers enterprise and individual business, "mine" offers person, enterprise and
        // individual business, and any other type offers person and enterprise. The order here
        // fixes the index arithmetic in showContent.
        if ("brand".equals(businessType)) {
            mFragment.add(companyApplicantFrag);
            mFragment.add(individualBusinessApplicantFrag);

            menus.add(getString(R.string.enterprise));
            menus.add(getString(R.string.individual_businesses));
        } else if ("mine".equals(businessType)) {
            mFragment.add(personApplicantFrag);
            mFragment.add(companyApplicantFrag);
            mFragment.add(individualBusinessApplicantFrag);

            menus.add(getString(R.string.person));
            menus.add(getString(R.string.enterprise));
            menus.add(getString(R.string.individual_businesses));
        } else {//其他
            mFragment.add(personApplicantFrag);
            mFragment.add(companyApplicantFrag);

            menus.add(getString(R.string.person));
            menus.add(getString(R.string.enterprise));
        }

        initMenuView();
    }

    /**
     * 初始化菜单
     *
     */
    private void initMenuView() {
        // Adds one tab per menu entry with width 0 and weight 1, so the tabs split the row
        // equally, three entries taking a third each. Each inflated item must hold the label
        // TextView at child 0 and the underline view at child 1, because setCurrentMenu and
        // resetMenu depend on that layout.
        for (int i = 0; i < menus.size(); i++) {
            LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.tabs_menu_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            TextView tv = (TextView) ll.getChildAt(0);
            tv.setText(menus.get(i));
            menuLL.addView(ll, layoutParams);
        }
    }

    @Override
    protected void showContent() {
        // Turns the applicant's type string into a tab index. Under "brand" there is no person
        // tab, so type "2" gives index 0 (enterprise) and "3" gives 1. For other types "1" gives 0
        // (person) and "2" gives 1. mApplicant must be non-null, and a non-numeric type throws
        // NumberFormatException.
        int index = 0;
        if ("brand".equals(businessType)) {//商标
            index = Integer.parseInt(mApplicant.getType())-2;
            setCurrentMenu(index);//设置正在显示菜单状态
            checkFragment(index);
        } else if ("mine".equals(businessType)) {
            index = Integer.parseInt(mApplicant.getType())-1;
            setCurrentMenu(index);
            checkFragment(index);
        } else {//其他
            index = Integer.parseInt(mApplicant.getType())-1;
            setCurrentMenu(index);//设置正在显示状态
            checkFragment(index);
        }
    }

    /**
     * 设置正在显示菜单状态
     *
     * @param index 点击的index
     */
    private void setCurrentMenu(int index) {
        // Resets every tab first so that exactly one ends up highlighted; index must be below the
        // tab count, or getChildAt returns null and the cast chain fails.
        resetMenu();
        LinearLayout ll = (LinearLayout) menuLL.getChildAt(index);
        TextView tv = (TextView) ll.getChildAt(0);
        tv.setTextColor(getResources().getColor(R.color.tabs_menu_text_checked));
        View line = ll.getChildAt(1);
        line.setBackgroundResource(R.color.tabs_menu_line_checked);
    }

    /**
     * 重置菜单状态
     */
    private void resetMenu() {
        for (int i = 0; i < menuLL.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) menuLL.getChildAt(i);
            TextView tv = (TextView) ll.getChildAt(0);
            tv.setTextColor(getResources().getColor(R.color.tabs_menu_text_unchecked));
            View line = ll.getChildAt(1);
            line.setBackgroundResource(R.color.tabs_menu_line_unchecked);
        }
    }

    /**
     * 显示点击的Fragment
     */
    public void checkFragment(int index) {
        // Adds the fragment to the container the first time. If it is already added, its onResume
        // is called directly instead, because adding an already-added fragment throws. Either way
        // the transaction shows it.
        BaseFragment f = mFragment.get(index);//点击哪个，载入哪个Fragment
        FragmentManager fmgr = getSupportFragmentManager();
        FragmentTransaction tran = fmgr.beginTransaction();
        if (f.isAdded()) {
            f.onResume();
        } else {
            tran.add(R.id.add_applicant_container, f);
        }
        tran.show(f);
        tran.commit();
    }
}
