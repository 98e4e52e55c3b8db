/*
 * Login and registration entry screen, offering email registration, normal login, and QQ or Sina
 * login through LoginUtils. While it is being built it requests title images from the server and
 * adds one view per image to a preview strip. An "action" value, taken from the intent action or
 * the extra, decides how completion ends. When it is set, email flows start for a result and a
 * third-party login finishes with RESULT_OK. When it is absent, a third-party login opens
 * HomeActivity. A completed third-party login broadcasts ACTION_LOGIN_DESTROY, and the receiver
 * registered in onCreate and removed in onDestroy closes every open LoginActivity.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.LoginImagesGenerator;
import com.evnoren.msg.MMPBMsg.MMGetLoginTitleImageRes;
import com.evnoren.msg.MMPBMsg.MMImageInfo;
import com.evnoren.msg.MMPBMsg.MMLoginRes;
import com.evnoren.service.TcpCallback;
import com.evnoren.service.TcpService;
import com.evnoren.utils.LogUtils;
import com.evnoren.utils.LoginUtils;
import com.evnoren.views.LoginTitleImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;

/**
 * 登录 和 注册
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	/**
	 * When the launching intent's action equals this value, onCreate copies it into the "action"
	 * extra, so later checks only need to read the extra.
	 */
	public static final String FORCE_LOGIN_ACTION = "com.evnoren.force_to_login";
	private View registBtn, toLogin, qq_login_btn, sinaLoginBtn;
	private ProgressDialog progress;
	/**
	 * Null unless the caller set an "action" extra or launched with FORCE_LOGIN_ACTION.
	 */
	private String action;
	private LinearLayout previewLayout;

	/**
	 * Sent when a login completes. Every LoginActivity still registered finishes itself with
	 * RESULT_OK on receiving it, this one included.
	 */
	public static final String ACTION_LOGIN_DESTROY = "action_login_destroy";

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoginActivity.this.setResult(Activity.RESULT_OK);
			LoginActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so whatever it sets is in place when the base class's
		// creation code runs.
		this.noneedLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setTopNoTitle();
		registBtn = this.findViewById(R.id.registBtn);
		registBtn.setOnClickListener(this);
		toLogin = this.findViewById(R.id.toLogin);
		toLogin.setOnClickListener(this);
		qq_login_btn = this.findViewById(R.id.qqLoginBtn);
		qq_login_btn.setOnClickListener(this);
		sinaLoginBtn = this.findViewById(R.id.sinaLoginBtn);
		sinaLoginBtn.setOnClickListener(this);

		this.previewLayout = (LinearLayout) this
				.findViewById(R.id.previewLayout);

		// The strip's height is derived from a three-quarter-width box: with screen_width 1080,
		// width is 810 and height is 810 / 0.75 = 1080. The width itself is only used for that
		// calculation, and the strip stays WRAP_CONTENT wide.
		int width = (int) (MengApplication.screen_width * 0.75f);
		int height = (int) (width / 0.75f);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, height);
		this.previewLayout.setLayoutParams(params);

		this.loadImages();

		// Mutating the intent's extras here lets the QQ and Sina callbacks test
		// getIntent().getStringExtra("action") alike for both launch styles.
		if (FORCE_LOGIN_ACTION.equals(getIntent().getAction())) {
			getIntent().putExtra("action", FORCE_LOGIN_ACTION);
		}
		this.action = this.getIntent().getStringExtra("action");

		IntentFilter filter = new IntentFilter(ACTION_LOGIN_DESTROY);

		// Paired with unregisterReceiver in onDestroy; registering here means a login finished on
		// another screen can close this one at any time after creation.
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Adds one LoginTitleImageView per returned image to previewLayout, in response order, and
	 * loads each image into its view. A failed request is only logged, so the strip stays empty
	 * without notice to the user.
	 */
	private void loadImages() {
		LoginImagesGenerator gen = new LoginImagesGenerator();
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMGetLoginTitleImageRes res = (MMGetLoginTitleImageRes) obj;
				if (res != null) {
					// A null response adds no views.
					for (int i = 0; i < res.getInfosCount(); i++) {
						MMImageInfo image = res.getInfos(i);
						String url = HttpUrls.getImageUrl(image, 0);
						LoginTitleImageView view = (LoginTitleImageView) View
								.inflate(getApplicationContext(),
										R.layout.login_image, null);
						previewLayout.addView(view);

						ImageHandler.getInstance().setImageResource(url, 0,
								view, getTag(),
								MengApplication.screen_width / 2);
					}
				}
			}

			@Override
			public void onFailue(int errcode, String msg) {
				LogUtils.debug("请求失败[" + errcode + "]:" + msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == registBtn) {
			Intent goRegist = new Intent(this, EmailRegistActivity.class);
			// With an action, the next screen is started for result 10021; its login's broadcast
			// finishes this screen with RESULT_OK.
			if (action != null) {
				goRegist.putExtra("action", action);
				this.startActivityForResult(goRegist, 10021);
			} else {
				this.startActivity(goRegist);
			}
		} else if (v == toLogin) {
			Intent goLogin = new Intent(this, NormalLoginActivity.class);
			if (action != null) {
				goLogin.putExtra("action", action);
				this.startActivityForResult(goLogin, 10021);
			} else {
				this.startActivity(goLogin);
			}
		} else if (v == qq_login_btn) {
			LoginUtils.getInstance().loginQQ(this,
					new LoginUtils.OnLoginListener() {

						@Override
						public void onLoginStart() {
							// A new dialog is created for each login attempt and stored in
							// progress, which the failure and completion callbacks then dismiss.
							progress = new ProgressDialog(LoginActivity.this);
							progress.setMessage("正在登录中...");
							progress.show();
						}

						@Override
						public void onLoginFailue(int errcode, String msg) {
							progress.dismiss();
							Toast.makeText(getApplicationContext(),
									"登录失败[" + errcode + "]:" + msg,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoginComplete(MMLoginRes res) {
							progress.dismiss();
							// Sent before this screen decides how to finish, so other
							// LoginActivity instances close as well.
							Intent intent = new Intent(ACTION_LOGIN_DESTROY);
							sendBroadcast(intent);
							// In a forced login the caller gets RESULT_OK and stays on top;
							// otherwise HomeActivity opens only when a response object came back,
							// and this screen finishes in both cases.
							if (getIntent().getStringExtra("action") != null
									&& getIntent().getStringExtra("action")
											.equals(FORCE_LOGIN_ACTION)) {
								LoginActivity.this.setResult(Activity.RESULT_OK);
								LoginActivity.this.finish();
							} else {
								if (res != null) {
									Intent intent2 = new Intent(
											getApplicationContext(),
											HomeActivity.class);
									LoginActivity.this.startActivity(intent2);
								}
								LoginActivity.this.finish();
							}
						}
					});
		} else if (v == sinaLoginBtn) {
			// Same completion handling as the QQ branch above.
			LoginUtils.getInstance().loginSina(this,
					new LoginUtils.OnLoginListener() {

						@Override
						public void onLoginStart() {
							progress = new ProgressDialog(LoginActivity.this);
							progress.setMessage("正在登录中...");
							progress.show();
						}

						@Override
						public void onLoginFailue(int errcode, String msg) {
							progress.dismiss();
							Toast.makeText(getApplicationContext(),
									"登录失败[" + errcode + "]:" + msg,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoginComplete(MMLoginRes res) {
							progress.dismiss();
							Intent intent = new Intent(ACTION_LOGIN_DESTROY);
							sendBroadcast(intent);
							if (getIntent().getStringExtra("action") != null
									&& getIntent().getStringExtra("action")
											.equals(FORCE_LOGIN_ACTION)) {
								LoginActivity.this.setResult(Activity.RESULT_OK);
								LoginActivity.this.finish();
							} else {
								if (res != null) {
									Intent intent2 = new Intent(
											getApplicationContext(),
											HomeActivity.class);
									LoginActivity.this.startActivity(intent2);
								}
								LoginActivity.this.finish();
							}
						}
					});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Every result, whatever its request code, is forwarded so a third-party login that
		// LoginUtils started can complete.
		LoginUtils.getInstance().onActivityResult(request, result, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back stops TcpService before finishing, so leaving the login screen this way also ends
		// the service. It returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, TcpService.class);
			this.stopService(intent);
			this.finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
