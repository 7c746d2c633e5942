/*
 * Shows a two-page choice between personal and company verification, with a radio group and a
 * ViewPager kept in step. onCreate builds the two fragments, caches the group's first two children
 * as buttons, and wires both listeners. A page swipe checks the button with the same index, and
 * checking a button moves the pager to its page. So the child order in the group must match the
 * fragment order.
 */
package com.pelrenia.originalitytreasure.ui.user;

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

/**
 * 实名认证
 *
 */
public class AuthenticationAct extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener{
	@ViewInject(R.id.rg_authentivcation)
	private RadioGroup rGroup;
	@ViewInject(R.id.viewpager_authentication)
	private ViewPager viewPager;

	private List<Fragment> fragments;

	/**
	 * Size 2 matches the two fragments added in onCreate, so any page position is a valid index
	 * here.
	 */
	private RadioButton[] buttons=new RadioButton[2];

	/**
	 * 启动本结点
	 * 
	 * @param context
	 *            上下文(用于启动结点)
	 * @return Intent
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, AuthenticationAct.class);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_authentication;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader(R.string.authentication);

		fragments=new ArrayList<>();
		fragments.add(new PersonAuthenticationFrag());
		fragments.add(new CompanyAuthenticationFrag());


		for (int i = 0; i < buttons.length; i++) {
			// Assumes the group's first two children are radio buttons, ordered personal then
			// company, matching pages 0 and 1.
			buttons[i]=(RadioButton)rGroup.getChildAt(i);
		}
		// Runs before the listener is attached below, so this first check does not trigger
		// onCheckedChanged.
		buttons[0].setChecked(true);

		viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(),this,fragments));
		viewPager.setOnPageChangeListener(this);

		rGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Checking an already checked button fires no change callback, so the call back into the
		// pager is skipped.
		buttons[position].setChecked(true);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id changes nothing, and the pager stays where it is.
		switch (checkedId){
			case R.id.personal_authentication:
				viewPager.setCurrentItem(0);
				break;
			case R.id.company_authentication:
				viewPager.setCurrentItem(1);
				break;
		}
	}
}
