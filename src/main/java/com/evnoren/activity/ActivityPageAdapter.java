package com.evnoren.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evnoren.ui.CiteFragement;
import com.evnoren.ui.NewestFragment;

/**
 * Two pages, newest at 0 and cite at 1. Each fragment is created on first request and then reused.
 */
public class ActivityPageAdapter extends FragmentPagerAdapter {
	private CiteFragement cite;
	private NewestFragment newest;

	public ActivityPageAdapter(FragmentManager fm) {
		super(fm);

	}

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
	 * cite exists only after getItem(1) has run. Calling this earlier throws.
	 */
	public void refleshCite() {
		cite.reflesh();
	}
}
