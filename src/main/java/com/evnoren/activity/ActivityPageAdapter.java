/*
 * Two-page pager adapter: page 0 is a NewestFragment and page 1 a CiteFragement, each cached in a
 * field.
 */
package com.evnoren.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evnoren.ui.CiteFragement;
import com.evnoren.ui.NewestFragment;

public class ActivityPageAdapter extends FragmentPagerAdapter {
	private CiteFragement cite;
	private NewestFragment newest;

	public ActivityPageAdapter(FragmentManager fm) {
		super(fm);

	}

	/**
	 * Creates each fragment at most once per adapter instance. Positions other than 0 and 1 return
	 * null.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment ret = null;
		switch (position) {
		case 0:
			if (newest == null)
				newest = new NewestFragment();
			ret = newest;
			break;
		case 1:
			if (cite == null)
				cite = new CiteFragement();
			ret = cite;
			break;
		}

		return ret;
	}

	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * super may return a fragment the FragmentManager already holds instead of calling getItem, so
	 * the fields are reassigned here to the fragments actually attached.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (position == 0)
			newest = (NewestFragment) item;
		else if (position == 1)
			cite = (CiteFragement) item;
		return item;
	}

	/**
	 * cite exists only after page 1 has been instantiated. Calling this earlier throws.
	 */
	public void refleshCite() {
		cite.reflesh();
	}
}
