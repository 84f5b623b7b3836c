/*
 * Shows a list of LinearLayout pages in a ViewPager, keeping the list by reference rather than
 * copying it. instantiateItem hands back the page view itself as the page's key object, so
 * isViewFromObject only has to compare the two by identity.
 */
package com.solvemex.gamesdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * @ClassName: MyViewPagerAdapter(广告页适配器)
 * Shows the given pages in order. The caller may append pages to the same list and then call
 * notifyDataSetChanged.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	ArrayList<LinearLayout> mViews;

	public MyViewPagerAdapter(ArrayList<LinearLayout> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages instead of failing.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = mViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
