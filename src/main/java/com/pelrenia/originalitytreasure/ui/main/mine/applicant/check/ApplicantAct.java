/*
 * Shows a read-only view of one existing applicant. The business type and the applicant come in
 * through the intent, and they decide which tabs and fragments are built. The applicant's type
 * number then picks the tab to highlight and the fragment to show. initData must run before
 * findViews, and findViews before showContent, because each step reads fields the one before it
 * filled. The fragment list and the tab labels are parallel lists, so one index selects both.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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
 * 检查申请人页面
 */
public class ApplicantAct extends BaseActivity {

    /**著作权*/
    public final static String APPLICANT_COPYRIGHT = "copyright";
    /**商标*/
    public final static String APPLICANT_TRADEMARK = "brand";
    /**认证*/
    public final static String APPLICANT_TESTIFY = "certification";
    /**专利*/
    public final static String APPLICANT_PATENT = "patent";

    private HeaderView mHeaderView;
    private LinearLayout menuLL;
    /**
     * Tab labels in display order. Position i labels the tab whose fragment is mFragment.get(i).
     */
    private List<String> menus = new ArrayList<>();
    private List<BaseFragment> mFragment;
    /**业务类型*/
    private String businessType;
    /**申请人实体*/
    private Applicant mApplicant;



    /**
     * The extra keys "business_type" and "applicant" must match the ones read back in initData.
     * The applicant is passed as a Serializable extra.
     */
    public static Intent newIntent(Context context, Applicant applicant, String businessType){
        Intent intent = new Intent(context, ApplicantAct.class);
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
        // Both extras are read here because findViews and showContent depend on businessType and
        // mApplicant.
        businessType = getIntent().getStringExtra("business_type");
        mApplicant = (Applicant) getIntent().getSerializableExtra("applicant");
        mFragment = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        menuLL = (LinearLayout) findViewById(R.id.ll_add_applicant);

        //构建传递过去的参数
        Bundle args = new Bundle();
        // One Bundle is shared by all three fragments. Each fragment reads the business type and
        // the applicant from it itself.
        args.putString("business_type", businessType);
        args.putSerializable("applicant", mApplicant);
        PersonApplicantFrag personFrag = new PersonApplicantFrag();
        personFrag.setArguments(args);
        CompanyApplicantFrag companyFrag = new CompanyApplicantFrag();
        companyFrag.setArguments(args);
        IndividualBusinessApplicantFrag individualBusinessFrag = new IndividualBusinessApplicantFrag();
        individualBusinessFrag.setArguments(args);

        //根据不同的业务类型加载不同的fragment和菜单
        if(APPLICANT_TRADEMARK.equals(businessType)){
            //1、商标：企业、个体工商户
            mFragment.add(companyFrag);
            // Fragments and labels are added in the same order so their indices line up. For
            // trademark, index 0 is enterprise and index 1 is individual business.
            mFragment.add(individualBusinessFrag);
            menus.add(getString(R.string.enterprise));
            menus.add(getString(R.string.individual_businesses));
        } else if("mine".equals(businessType)){
            //2、我的：个人、企业、个体工商户
            mFragment.add(personFrag);
            // For "mine", index 0 is person, 1 is enterprise and 2 is individual business.
            mFragment.add(companyFrag);
            mFragment.add(individualBusinessFrag);
            menus.add(getString(R.string.person));
            menus.add(getString(R.string.enterprise));
            menus.add(getString(R.string.individual_businesses));
        } else {
            //3、其他：个人、企业
            mFragment.add(personFrag);
            // Any other business type gets only the person tab (0) and the enterprise tab (1).
            mFragment.add(companyFrag);
            menus.add(getString(R.string.person));
            menus.add(getString(R.string.enterprise));
        }
        // Tab views are built only after the branch above has filled menus.
        initMenuView();
    }

    /**
     * 初始化菜单布局
     */
    private void initMenuView() {
        // One tab view is inflated per label. Width 0 with weight 1 splits the row evenly, so
        // three tabs each take a third.
        for(int i=0;i<menus.size();i++){
            LinearLayout ll_menu_item = (LinearLayout) View.inflate(this, R.layout.tabs_menu_item, null);
            LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Assumes the tab layout's first child is the label. setCurrentMenu also relies on its
            // second child being the underline.
            TextView tv_menu = (TextView) ll_menu_item.getChildAt(0);
            tv_menu.setText(menus.get(i));
            menuLL.addView(ll_menu_item, paramsItem);
        }
    }

    @Override
    protected void showContent() {
        mHeaderView.init(HeaderView.HeaderStyle.THREE_TEXT);
        mHeaderView.setTitle(R.string.header_title_check_applicant);
        // The left header text acts as cancel and closes the screen with RESULT_CANCELED.
        mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //当前显示的部分
        if(APPLICANT_TRADEMARK.equals(businessType)){
            //1、商标
            int checkedFragment = Integer.parseInt(mApplicant.getType()) - 2;
            // The trademark list has no person tab, so the offset is 2: type "2" gives index 0
            // (enterprise) and "3" gives index 1 (individual business).
            setCurrentMenu(checkedFragment);
            checkFragment(checkedFragment);
        } else if("mine".equals(businessType)){
            //2、我的
            int checkedFragment = Integer.parseInt(mApplicant.getType()) - 1;
            // Type "1" gives person (0), "2" gives enterprise (1) and "3" gives individual
            // business (2).
            setCurrentMenu(checkedFragment);
            checkFragment(checkedFragment);
        } else {
            //3、其他
            int checkedFragment = Integer.parseInt(mApplicant.getType()) - 1;
            // Type "1" gives person (0) and "2" gives enterprise (1). In every branch the type
            // must parse as an integer that lands inside the tab range.
            setCurrentMenu(checkedFragment);
            checkFragment(checkedFragment);
        }
    }

    /**
     * 点击具体菜单时，设置菜单项目
     * @param index 第几个菜单
     */
    private void setCurrentMenu(int index){
        // All tabs are set to the unchecked colours first, so only the chosen tab stays
        // highlighted.
        resetMenu();
        LinearLayout child = (LinearLayout) menuLL.getChildAt(index);
        TextView tv_menu = (TextView) child.getChildAt(0);
        tv_menu.setTextColor(getResources().getColor(R.color.tabs_menu_text_checked));
        View view_line = child.getChildAt(1);
        view_line.setBackgroundResource(R.color.tabs_menu_line_checked);
    }

    /**
     * 点击菜单后重置菜单
     */
    private void resetMenu(){
        for(int i=0;i<menuLL.getChildCount();i++){
            LinearLayout child = (LinearLayout) menuLL.getChildAt(i);
            TextView tv_menu = (TextView) child.getChildAt(0);
            tv_menu.setTextColor(getResources().getColor(R.color.tabs_menu_text_unchecked));
            View view_line = child.getChildAt(1);
            view_line.setBackgroundResource(R.color.tabs_menu_line_unchecked);
        }
    }

    /**
     * 点击菜单后显示相应的Fragment
     * @param index 第几个
     */
    public void checkFragment(int index){
        // The index refers to the same position as the tab highlighted by setCurrentMenu.
        BaseFragment fragment = mFragment.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment already attached is not added again; its onResume is called directly instead.
        // A new fragment is added to the container.
        if(fragment.isAdded()){
            fragment.onResume();
        } else {
            transaction.add(R.id.add_applicant_container, fragment);
        }
        // Both branches end by showing the fragment and committing the transaction.
        transaction.show(fragment).commit();
    }
}
