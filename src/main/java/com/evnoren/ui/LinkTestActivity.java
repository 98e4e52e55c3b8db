/*
 * Shows the link_test_activity layout and does nothing else.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evnoren.R;

public class LinkTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.link_test_activity);
	}
}
