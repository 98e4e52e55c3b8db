/*
 * Activity-feed tab with two pages, "newest" and "followed", in a ViewPager that is kept in step
 * with a RadioGroup tab bar. Picking a tab moves the pager and swiping the pager checks the
 * matching tab, and changeMode keeps each side from reacting to the change it just caused in the
 * other. It runs the same login check as the other tabs and forwards request 101 results to the
 * page currently shown.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.activity.ActivityPageAdapter;
import com.umeng.analytics.MobclickAgent;

public class MovingFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {
	public static final String TAG = "moving";
	private ActivityPageAdapter adapter;
	private RadioGroup tabbar;
	private ViewPager pager;
	/**
	 * Zero when no change is in progress; set to 2 when a tab moves the pager and to 1 when the
	 * pager checks a tab. The echo callback sees a non-zero value, resets it to 0 and does nothing
	 * more. For example, tapping "followed" sets 2 and moves to page 1, and onPageSelected then
	 * resets it to 0.
	 */
	private int changeMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list_fragment, null);
		tabbar = (RadioGroup) view.findViewById(R.id.tabbar);
		tabbar.setOnCheckedChangeListener(this);
		pager = (ViewPager) view.findViewById(R.id.pager);
		adapter = new ActivityPageAdapter(getFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (MengApplication.isNotLogined()) {
			Intent intent = new Intent("com.evnoren.force_to_login");
			startActivityForResult(intent, 10021);
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10021) {
			// Leaving login without an OK result switches the home screen to the "discovery" tab.
			if (resultCode != Activity.RESULT_OK) {
				((HomeActivity) getActivity()).setToTab("discovery");
			}
		} else if (requestCode == 101) {
			// a contact picked for a share, handed on by HomeActivity to the page shown
			adapter.getItem(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		if (changeMode == 0) {
			changeMode = 2;
			if (checkId == R.id.newest) {
				pager.setCurrentItem(0);
			} else if (checkId == R.id.followed) {
				pager.setCurrentItem(1);
				adapter.refleshCite();
			}
		} else {
			changeMode = 0;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		if (changeMode == 0) {
			changeMode = 1;
			// Index 0 maps to the "newest" tab, and any other page maps to "followed".
			if (index == 0) {
				tabbar.check(R.id.newest);
			} else {
				tabbar.check(R.id.followed);
			}
		} else {
			changeMode = 0;
		}
	}
}
