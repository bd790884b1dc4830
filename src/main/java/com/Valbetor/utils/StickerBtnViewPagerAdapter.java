/*
 * Pages a fixed list of ready-made views. instantiateItem adds the view at a position to the pager
 * and returns that same view as the page key. isViewFromObject matches by identity, and
 * destroyItem removes the view.
 */
package com.Valbetor.utils;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * view适配器
 */
public class StickerBtnViewPagerAdapter extends PagerAdapter {
	public List<View> pageViews;

	public StickerBtnViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;

	}

	@Override
	public int getCount() {
		return this.pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// The default keeps every page in place, so notifyDataSetChanged does not re-create
		// existing pages.
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// Positions outside the list are ignored, for example after the list has shrunk.
		if (position >= pageViews.size() || position < 0)
			return;
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));

		return pageViews.get(position);
	}
}
