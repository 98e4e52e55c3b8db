/*
 * Main screen after login: it hosts four tab fragments under string keys, and title-bar buttons
 * whose visibility follows the selected tab. A receiver registered in onCreate and removed in
 * onDestroy handles forced logout and notification add/delete events. Notification events are
 * forwarded to the message fragment, and the tab's dot is then re-read from MessageNotifyTools.
 * When opened from registration, it first launches the nickname and sex screen. Back asks before
 * exiting and stops TcpService unless a "flag" extra was supplied.
 */
package com.evnoren.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.TabActivity;
import com.evnoren.service.TcpService;
import com.evnoren.service.TcpTaskUtils;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.utils.SharedPreferenceTool;
import com.evnoren.views.HomeTabView;
import com.evnoren.views.HomeTabView.OnTabSelectedListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.Serializable;

public class HomeActivity extends TabActivity implements OnTabSelectedListener, OnClickListener {

	public static final String FORCE_LOGOUT = "_force_logout";
	public static final String MESSAGE_ADD_ACTION = "_msg_add_action";
	public static final String MESSAGE_DELETE_ACTION = "_msg_delete_action";
	
	private HomeTabView tabView;
	private DiscoveryFragment discovery;
	private MovingFragment moving;
	private MessageFragment message;
	private MineFragment mine;
	private ImageView contacts, toAddContact;
	/**
	 * Any non-null value makes back finish directly, with no dialog and no service stop.
	 */
	private String flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		setTitle(R.string.app_name);
		UmengUpdateAgent.update(this);
		
		flag = getIntent().getStringExtra("flag");
		boolean fromRegist = getIntent().getBooleanExtra("fromRegist", false);
		
		if(fromRegist){
			String name = getIntent().getStringExtra("defaultName");
			// Sex defaults to 1 and is forwarded only when a name is present.
			int sex = getIntent().getIntExtra("defaultSex", 1);
			Intent intent = new Intent(this,UserSetNickandSexActivity.class);
			if(name != null){
				intent.putExtra("name", name);
				intent.putExtra("sexInt", sex);
			}
			startActivity(intent);
		}
		
		// Starts hidden, matching the state onTabSelected sets for the discovery tab.
		contacts = createTitleImageView(R.drawable.contacts);
		contacts.setOnClickListener(this);
		contacts.setVisibility(View.GONE);
		addTitleRight(contacts);
		
		toAddContact = createTitleImageView(R.drawable.add_human);
		toAddContact.setPadding(0, 0, 10, 0);
		toAddContact.setOnClickListener(this);
		addTitleRight(toAddContact);
		
		tabView = new HomeTabView(findViewById(R.id.tabBar));
		tabView.setOnTabSelectedListener(this);
		
		
		// The keys given to addTab must match those later passed to setCurrentTab.
		discovery = new DiscoveryFragment();
		addTab("discovery", discovery);
		
		moving = new MovingFragment();
		addTab("moving", moving);
		
		message = new MessageFragment();
		addTab("message", message);
		
		mine  = new MineFragment();
		addTab("mine", mine);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(FORCE_LOGOUT);
		filter.addAction(MESSAGE_ADD_ACTION);
		filter.addAction(MESSAGE_DELETE_ACTION);
		// From API 33 a flag is passed that keeps the receiver from taking broadcasts from other
		// apps; older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// Sets the dot from the current state, since notifications can exist before the receiver
		// starts hearing events.
		toggleNotifyDot();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is handled here and never passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(flag == null){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.app_name);
				dialog.setMessage("是否退出程序呢？");
				dialog.setNegativeButton("取消", null);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The service is stopped only on confirmed exit, before the activity
						// finishes.
						Intent intent = new Intent(getApplicationContext(),TcpService.class);
						stopService(intent);
						finish();
					}
				});
				dialog.create().show();
			}else{
				finish();
			}
			b = false;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onTabSelected(int checkId) {
		// Each case sets both buttons, so the result does not depend on which tab was shown
		// before.
		switch (checkId) {
		case R.id.discovery:
			contacts.setVisibility(View.GONE);
			toAddContact.setVisibility(View.VISIBLE);
			setCurrentTab("discovery");
			break;
		case R.id.moving:
			contacts.setVisibility(View.GONE);
			toAddContact.setVisibility(View.GONE);
			setCurrentTab("moving");
			break;
		case R.id.message:
			contacts.setVisibility(View.VISIBLE);
			toAddContact.setVisibility(View.GONE);
			setCurrentTab("message");
			break;
		case R.id.mine:
			contacts.setVisibility(View.GONE);
			toAddContact.setVisibility(View.GONE);
			setCurrentTab("mine");
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShareTools picks a contact for request 101 through this activity: the feed shared from hears it.
		if (requestCode == 101) {
			getCurrentTab().onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setToTab(String tab){
		// Only "discovery" is acted on; other names are ignored.
		if(tab.equals("discovery")){
			tabView.setCurrentTab(R.id.discovery);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == contacts){
			Intent intent = new Intent(this,ContactsTabActivity.class);
			startActivity(intent);
		}else if(v == toAddContact){
			Intent intent = new Intent(this,UserRecommendActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onCurrentTabClick(int checkId) {
		// Tapping the already-selected discovery tab scrolls it to the top; the other tabs do
		// nothing.
		if(checkId == R.id.discovery){
			discovery.scrollToTop();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(FORCE_LOGOUT)){
				Toast.makeText(getApplicationContext(), "你的账号已经在异地登录，请重新登录", Toast.LENGTH_SHORT).show();
				// Order: end the TCP session, delete the stored "user" value, clear the in-memory
				// user, then open LoginActivity with CLEAR_TOP and close this screen.
				TcpTaskUtils.getInstance().logout();
				SharedPreferenceTool.deleteValue("user");
				MengApplication.clearUser();
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}else if(intent.getAction().equals(MESSAGE_ADD_ACTION)){
				String id = intent.getStringExtra("id");
				Serializable data = intent.getSerializableExtra("data");
				// The dot is recalculated from MessageNotifyTools rather than taken from this
				// event.
				message.addNotify(id, data);
				toggleNotifyDot();
			}else if(intent.getAction().equals(MESSAGE_DELETE_ACTION)){
				String id = intent.getStringExtra("id");
				message.deleteNotify(id);
				toggleNotifyDot();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}
	
	private void toggleNotifyDot(){
		if(MessageNotifyTools.getInstance().hasNotifyNow()){
			tabView.showMessageNotify();
		}else{
			tabView.goneMessageNotify();
		}
	}
}
