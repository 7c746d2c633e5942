/*
 * Offers two ways to recover a password, one by email, as two fragments in a ViewPager kept in
 * step with a two-button RadioGroup. Swiping to a page checks the button at the same child index,
 * and checking a button jumps to its page. The button order in the group must therefore match the
 * fragment order in the pager.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragmentPagerAdapter;
import com.pelrenia.originalitytreasure.ui.main.FindPwdFragment;
import com.pelrenia.originalitytreasure.ui.main.FindZiplocFragment;

import java.util.ArrayList;
import java.util.List;

public class FindPasswordAct extends BaseActivity{

	public static Intent newIntent(Context context){
		return new Intent(context,FindPasswordAct.class);
	}
	@Override
	public int getContentViewResId() {
		return R.layout.act_find_password;
	}
	@ViewInject(R.id.et_find_emil)
	EditText mUserName;
	@ViewInject(R.id.viewpager_act_find_password)
	ViewPager mViewPager;
	private List<Fragment> mFragments = null;

	@ViewInject(R.id.rg_act_find_password_radiogrop)
	RadioGroup mRadioGroup;
	/**
	 * Size 2 matches the two fragments; the loop below takes the group's first two children, which
	 * must be RadioButtons.
	 */
	private RadioButton[] mbuttons = new RadioButton[2];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader(R.string.find_password);

		//使用viewpager
		mFragments = new ArrayList<Fragment>();
		// The email fragment is page 0, matching the emil_find button, and the other fragment page
		// 1.
		mFragments.add(new FindPwdFragment());
		mFragments.add(new FindZiplocFragment());
		//设置适配器
		mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), this, mFragments));
		//默认选中第一个按钮
		for (int i = 0; i < mbuttons.length; i++) {
			mbuttons[i] = (RadioButton) mRadioGroup.getChildAt(i);
		}
		// Page 0 is shown first, so its button starts checked.
		mbuttons[0].setChecked(true);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// The page position is used directly as the child index in the RadioGroup.
			@Override
			public void onPageSelected(int position) {
				((RadioButton)mRadioGroup.getChildAt(position)).setChecked(true);

			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button id to its page; any other id leaves the page unchanged.
				switch (checkedId) {
					case R.id.emil_find:
						mViewPager.setCurrentItem(0);
						break;
					case R.id.ziploc_find:
						mViewPager.setCurrentItem(1);
						break;
				}

			}
		});
	}

}
