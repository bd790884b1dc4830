/*
 * Serves a fixed list of prebuilt page views to a ViewPager and uses each view itself as its page
 * key, so isViewFromObject is an identity check.
 */
package com.Valbetor.utils;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class StickerImageViewPagerAdapter extends PagerAdapter {
	//界面列表
	public List<View> pageViews;

	public StickerImageViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The inherited result keeps existing pages in place after notifyDataSetChanged.
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position,  Object object) {
		// Removal is skipped when the list has shrunk below this position.
		if(pageViews.size() > position){
			((ViewPager) container).removeView(pageViews.get(position));		
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view,  Object object) {
		return view == object;
	}

	
}
