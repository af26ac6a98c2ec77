/*
 * Makes a ViewPager appear endless by reporting Integer.MAX_VALUE pages and mapping each position
 * onto the fragment list modulo its size. instantiateItem adds a fragment through the
 * FragmentManager only if it is not yet added, and runs the transaction at once so the fragment's
 * view exists. That view is attached only when it has no parent. destroyItem removes nothing, so
 * fragments and their views are reused across positions.
 */
package com.torreto.lianxue.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 无限循环ViewPager适配器
 */
public class LoopPagerAdapter extends PagerAdapter {
	List<Fragment> fragments;
	FragmentManager fragmentManager;

	public LoopPagerAdapter(FragmentManager fragmentManager,
			List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Only swaps the list and manager; pages change after the caller calls notifyDataSetChanged.
	 */
	public void setFragments(FragmentManager fragmentManager,
			List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // this allow notifyDataSetChanged() work.
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// do nothing here.
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Shifts by one, so position 1 shows the first fragment; e.g. with 3 fragments, positions
		// 0, 1, 2 and 3 give indexes 2, 0, 1 and 2. An empty list divides by zero here.
		int index = (position - 1 + fragments.size()) % fragments.size();
		Fragment fragment = fragments.get(index);
		if (!fragment.isAdded()) { // 如果fragment还没有added
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			// Runs the commit immediately so that getView below returns the fragment's created
			// view.
			fragmentManager.executePendingTransactions();
		}
		// A view already attached for another position is returned without being added again,
		// since a view can have only one parent.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView()); // 为viewpager增加布局
		}
		return fragment.getView();
	}
}
