package com.evnoren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoren.utils.LoginUtils;
import com.evnoren.webs.ImageHandler;

/**
 * Base of the app's screens: a title bar above the content, a guide overlay over both, and the
 * login gate. With an account stored but not yet logged in, onLoginResult runs once the
 * "wait_connect" broadcast reports the auto-login's end.
 */
public class BaseActivity extends FragmentActivity {

	private View titleBar;
	private ImageView titleBack;
	private TextView titleText;
	private LinearLayout titleRight;
	private FrameLayout container;
	private View guideOverlay;
	private boolean noneedLogin;
	private boolean waiting;

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(this);
			waiting = false;
			onLoginResult();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.base_activity);
		titleBar = findViewById(R.id.titleBar);
		titleBack = (ImageView) findViewById(R.id.titleBack);
		titleText = (TextView) findViewById(R.id.titleText);
		titleRight = (LinearLayout) findViewById(R.id.titleRight);
		container = (FrameLayout) findViewById(R.id.base_container);
		guideOverlay = findViewById(R.id.guideOverlay);
		if (!noneedLogin && !MengApplication.isUserEnable()
				&& !MengApplication.isNotLogined()) {
			waiting = true;
			registerReceiver(loginReceiver, new IntentFilter("wait_connect"));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, container, true);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleText.setText(title);
	}

	/** Called before super.onCreate by screens that work without a login. */
	public void noneedLogin() {
		noneedLogin = true;
	}

	/** Called when the auto-login started for a stored account has ended. */
	public void onLoginResult() {
	}

	public void setBack() {
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackEvent();
			}
		});
	}

	protected void onBackEvent() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onBackEvent();
	}

	public void setTopNoTitle() {
		titleBar.setVisibility(View.GONE);
		findViewById(R.id.titleShadow).setVisibility(View.GONE);
	}

	public ImageView createTitleImageView(int res) {
		ImageView view = new ImageView(this);
		view.setImageResource(res);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return view;
	}

	public void addTitleRight(ImageView view) {
		titleRight.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getGuideOverlay() {
		return guideOverlay;
	}

	/** The image cache tag of this screen; adapters use context.toString() for the same. */
	public String getTag() {
		return toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoginUtils.create(this);
		ImageHandler.getInstance().setCurrentPage(getTag());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (waiting) {
			unregisterReceiver(loginReceiver);
		}
		ImageHandler.getInstance().finish(getTag());
	}
}
