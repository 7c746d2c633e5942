/*
 * Hosts a tabbed screen for adding an applicant, where the business_type extra decides which
 * applicant forms are offered (person, enterprise, individual business), each form being a
 * fragment paired by index with a tab label. initData reads the extra, findViews builds the
 * fragments and the tab row, and showContent selects tab 0. Tab clicks then switch both the
 * highlight and the visible fragment. currentId holds the selected tab and currentFragmentId the
 * visible fragment, and the two are equal after every switch.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.add;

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
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加申请人
 */
public class AddApplicantAct extends BaseActivity implements View.OnClickListener {
	/**添加企业*/
	public static final String ADD_COMPANY = "2";
	/**添加个体工商户*/
	public static final String ADD_INDIVIDUAL_BUSINESS = "3";
	/**添加个人*/
	public static final String ADD_PERSON = "1";
	
	private HeaderView mHeaderView;
	/**菜单*/
	private LinearLayout menuLL;
	/**当前选中的菜单*/
	private int currentId = -1;
	/**当前显示的Fragment*/
	private int currentFragmentId = 0;
	/**Fragment包含集合*/
	private List<BaseFragment> mFragment = null;
	/**菜单名称集合*/
	private List<String> menus = new ArrayList<String>();
	/**业务类型*/
	private String businessType;
	
	/**
	 * Callers pass the business type here; initData reads it back under the same key and findViews
	 * uses it to choose the tabs.
	 */
	public static Intent newIntent(Context context, String businessType) {
		Intent i = new Intent(context, AddApplicantAct.class);
		i.putExtra("business_type", businessType);
		return i;
	}
	
	/**
	 * This empty override skips the base implementation, so nothing is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_add_applicant;
	}

	@Override
	protected void initData() {
		currentId = 0;
		// This is read here so it is set before findViews branches on it; a missing extra gives
		// null, which falls to the person/enterprise default.
		businessType = getIntent().getStringExtra("business_type");
		mFragment = new ArrayList<BaseFragment>();
	}

	@Override
	protected void findViews() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		menuLL = (LinearLayout) findViewById(R.id.ll_add_applicant);
		//传递参数
		Bundle b = new Bundle();
		// One bundle is shared by all three fragments; the enterprise fragment reads business_type
		// from it to decide which license fields it shows.
		b.putString("business_type", businessType);
		//添加自然人申请人碎片
		AddPersonApplicantFrag addp = new AddPersonApplicantFrag();
		addp.setArguments(b);
		//添加企业申请人碎片
		AddCompanyApplicantFrag addcom = new AddCompanyApplicantFrag();
		addcom.setArguments(b);
		//添加个体工商户碎片
		AddIndividualBusinessApplicantFrag addbu = new AddIndividualBusinessApplicantFrag();
		addbu.setArguments(b);
		//品牌信息
		if ("brand".equals(businessType)) {
			//企业,个体工商户申请人
			mFragment.add(addcom);
			mFragment.add(addbu);
			menus.add(getString(R.string.enterprise));
			menus.add(getString(R.string.individual_businesses));
		} else if ("mine".equals(businessType)){
			//个人,企业,个体工商户
			mFragment.add(addp);
			mFragment.add(addcom);
			mFragment.add(addbu);
			menus.add(getString(R.string.person));
			menus.add(getString(R.string.enterprise));
			menus.add(getString(R.string.individual_businesses));
		}else{
			// Any other type, including null, offers only person and enterprise.
			mFragment.add(addp);
			mFragment.add(addcom);
			menus.add(getString(R.string.person));
			menus.add(getString(R.string.enterprise));
		}
		// This must come after the branch above, since the tab row is built from menus.
		initMenuView();
	}
	
	/**加载菜单*/
	private void initMenuView() {
		for (int i = 0; i < menus.size(); i++) {
			LinearLayout v = (LinearLayout) View.inflate(this, R.layout.tabs_menu_item, null);
			// A width of 0 with weight 1 splits the row evenly among the tabs.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			TextView text = (TextView) v.getChildAt(0);
			text.setText(menus.get(i));
			v.setOnClickListener(this);
			// The tag is the index shared by menus, mFragment and the child order of menuLL, so
			// onClick can map a tab straight to its fragment.
			v.setTag(i);
			menuLL.addView(v, params);
		}
	}

	@Override
	protected void showContent() {
		mHeaderView.init(HeaderView.HeaderStyle.THREE_TEXT);
		mHeaderView.setTitle(R.string.header_title_add_applicant);
		mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// currentId is 0 from initData, so the first tab and its fragment are shown.
		setCurrentMenu(currentId);
		checkFragment(currentId);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		int id = (Integer) v.getTag();
		// Clicking the tab that is already selected does nothing.
		if (currentId != id) {
			currentId = id;
			setCurrentMenu(currentId);
			checkFragment(currentId);
		}
	}
	
	/**
	 * 设置当前选中的菜单项目
	 * @param id
	 */
	private void setCurrentMenu(int id) {
		// All tabs are reset first so only one stays highlighted; in each item, child 0 is the
		// label and child 1 the underline.
		resetMenu();
		LinearLayout ll = (LinearLayout) menuLL.getChildAt(id);
		TextView tv = (TextView) ll.getChildAt(0);
		tv.setTextColor(getResources().getColor(R.color.tabs_menu_text_checked));
		ll.getChildAt(1).setBackgroundResource(R.color.tabs_menu_line_checked);
	}
	
	/**
	 * 恢复所有的菜单项目
	 */
	private void resetMenu() {
		for (int i = 0; i < menuLL.getChildCount(); i++) {
			LinearLayout v = (LinearLayout) menuLL.getChildAt(i);
			TextView text = (TextView) v.getChildAt(0);
			text.setTextColor(getResources().getColor(R.color.tabs_menu_text_unchecked));
			v.getChildAt(1).setBackgroundResource(R.color.tabs_menu_line_unchecked);
		}
	}
	
	/**
	 * 切换Fragment
	 * @param id
	 */
	public void checkFragment(int id){
		BaseFragment f = mFragment.get(id);
		BaseFragment old = mFragment.get(currentFragmentId);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// These lifecycle methods are called directly on the fragment objects; hide and show in
		// the transaction do not themselves change lifecycle state.
		old.onPause();
		// A fragment is added to the container only the first time it is shown; after that it is
		// just shown again.
		if (f.isAdded()) {
			f.onResume();
		} else {
			ft.add(R.id.add_applicant_container, f);
		}
		// On the first call id and currentFragmentId are both 0, so f and old are the same
		// fragment: it is added, hidden, then shown, and because show comes after hide it stays
		// visible.
		ft.hide(old);
		ft.show(f);
		ft.commit();
		// This is recorded so the next switch hides this fragment.
		currentFragmentId = id;
	}
}
