/*
 * Shows a screen that only inflates the album-list layout and does no loading or event handling of
 * its own.
 */
package com.evnoren.ui;

import android.os.Bundle;

import com.evnoren.BaseActivity;
import com.evnoren.R;

/**个人相册列表
 *
 */
public class UserPartyListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album_list_activity);
		
	}
	

}
