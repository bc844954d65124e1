package com.netease.citydate.ui.view.cycleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless pager: while cycling it shows getVirtualCount() pages and hands the virtual position to
 * the adapter, which maps it back with position % getCount().
 */
public class CycleViewPager extends MyViewPagerCompact {
	private AbstractCircleAdapter circleAdapter;
	private boolean enableCycle;

	public CycleViewPager(Context context) {
		super(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAbstractCircleAdapter(final AbstractCircleAdapter adapter) {
		circleAdapter = adapter;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				if (adapter.getCount() == 0) {
					return 0;
				}
				return enableCycle ? adapter.getVirtualCount() : adapter.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return adapter.instantiateItem(container, position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				adapter.destroyItem(container, position, object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return adapter.isViewFromObject(view, object);
			}
		});
	}

	/**
	 * Cycling starts a hundred rounds in, so the user can swipe back as well as forward.
	 */
	public void setEnableCycle(boolean enable) {
		enableCycle = enable;
		getAdapter().notifyDataSetChanged();
		super.setCurrentItem(enable ? circleAdapter.getCount() * 100 : 0, false);
	}

	/**
	 * A real index (from the indicator) goes to the page with that index in the current round.
	 */
	@Override
	public void setCurrentItem(int item) {
		int count = circleAdapter == null ? 0 : circleAdapter.getCount();
		if (enableCycle && item < count) {
			item += getCurrentItem() - getCurrentItem() % count;
		}
		super.setCurrentItem(item);
	}

	public abstract static class AbstractCircleAdapter extends PagerAdapter {
		public abstract int getVirtualCount();
	}
}
