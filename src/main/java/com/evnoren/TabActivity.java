package com.evnoren;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tabs as fragments in R.id.tab_content of the subclass's layout. The first tab added is shown;
 * the others are added on first selection and then switched with show/hide.
 */
public class TabActivity extends BaseActivity {

	private Map<String, Fragment> tabs = new HashMap<String, Fragment>();
	private Set<String> added = new HashSet<String>();
	private Fragment current;

	public void addTab(String tag, Fragment fragment) {
		tabs.put(tag, fragment);
		if (current == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tab_content, fragment, tag).commit();
			added.add(tag);
			current = fragment;
		}
	}

	public void setCurrentTab(String tag) {
		Fragment fragment = tabs.get(tag);
		if (fragment == null || fragment == current) {
			return;
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.hide(current);
		if (added.add(tag)) {
			t.add(R.id.tab_content, fragment, tag);
		} else {
			t.show(fragment);
		}
		t.commit();
		current = fragment;
	}

	public Fragment getCurrentTab() {
		return current;
	}
}
