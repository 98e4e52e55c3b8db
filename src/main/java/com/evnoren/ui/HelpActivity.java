/*
 * Shows help entries in an expandable list backed by HelpListAdapter.
 */
package com.evnoren.ui;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.utils.HelpListAdapter;

public class HelpActivity extends BaseActivity {

	private ExpandableListView list;
	private HelpListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		setTitle("帮助");
		setBack();
		
		list = (ExpandableListView)findViewById(R.id.list);
		adapter = new HelpListAdapter(this);
		list.setAdapter(adapter);
		// Passing null removes the default expand arrow from every group row.
		list.setGroupIndicator(null);
	}
}
