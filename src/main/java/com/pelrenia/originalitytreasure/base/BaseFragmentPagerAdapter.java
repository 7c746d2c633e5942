/*
 * ViewPager adapter that serves fragments straight from a caller-supplied list.
 */
package com.pelrenia.originalitytreasure.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，每页一个列表中的Fragment(context未用到)
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so getCount follows later changes to it. A position
        // outside its size makes get throw IndexOutOfBoundsException.
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
