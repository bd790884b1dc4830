/*
 * Pages a ViewPager through a fixed list of prebuilt views. Each page's key object is the view
 * itself, which is why isViewFromObject compares by identity.
 */
package com.Valbetor.utils;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 最近通话viewPAger Adapter
 */
public class RecentlyViewPagerAdapter extends PagerAdapter {

	public List<View> pageViews; // content

	public RecentlyViewPagerAdapter(List<View> views) {
		pageViews = views;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// The default keeps positions unchanged, so notifyDataSetChanged() does not rebuild
		// existing pages.
		return super.getItemPosition(object);
	}

	/**
	 * These are the older overloads that take the container as a View; it is cast to ViewPager,
	 * and the page at that index is removed or added.
	 */
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(pageViews.get(arg1));
	}

	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(pageViews.get(arg1));
		return pageViews.get(arg1);
	}

}
