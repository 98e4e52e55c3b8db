/*
 * Registers an account by email and password, then logs straight in with the same credentials. The
 * register button and the Done key on the repeat-password field both go through regist's checks,
 * and only when all pass does startRegist send the registration request. Its success chains into
 * startLogin, which keeps the same progress dialog open with a new message. A successful login
 * stores the user, caches the credentials, sends a broadcast and opens HomeActivity with
 * fromRegist set. A failure at either step dismisses the dialog and toasts the returned code and
 * message.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.UserCache;
import com.evnoren.msg.LoginGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.RegistByEmailGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.SharedPreferenceTool;

import java.io.Serializable;

public class EmailRegistActivity extends BaseActivity implements OnClickListener, OnEditorActionListener{

	private EditText email,password,repassword;
	
	private View regist, agreement;
	private CheckBox agree;
	private TextView notice;
	
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noneedLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_email_activity);
		setTitle("账号注册(1/4)");
		regist = findViewById(R.id.regist);
		regist.setOnClickListener(this);
		
		email = (EditText)findViewById(R.id.email);
		password = (EditText)findViewById(R.id.password);
		repassword = (EditText)findViewById(R.id.repassword);
		notice = (TextView)findViewById(R.id.notice);
		
		// Only the repeat field listens for editor actions, so finishing input there submits the
		// same way as the button.
		repassword.setOnEditorActionListener(this);
		
		agree = (CheckBox)findViewById(R.id.agree);
		agreement = findViewById(R.id.agreement);
		agreement.setOnClickListener(this);
	}
	
	/**
	 * One dialog is reused; its message is set on every call because startLogin replaces it, so a
	 * retry after a failed login shows the registration text again.
	 */
	private void showProgress(){
		if(progress == null){
			progress = new ProgressDialog(this);
		}
		progress.setMessage("正在进行注册");
		progress.show();
	}

	@Override
	public void onClick(View v) {
		if(v == regist){
			regist();
		}else if(v == agreement){
			Intent intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Checks run in a fixed order (agreement ticked, email non-empty, password at least 6
	 * characters, repeat equal) and the first failure toasts and stops. For example, with the box
	 * ticked, an email filled and a 5-character password, the length toast appears even if the
	 * repeat differs. The email text is not checked beyond being non-empty.
	 */
	private void regist(){
		if(agree.isChecked()){
			if(this.email.getText().length() > 0){
				notice.setText("");
				if(password.getText().length() >= 6){
					notice.setText("");
					if(repassword.getText().toString().equals(password.getText().toString())){
						notice.setText("");
						startRegist();
					}else{
						Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请确认用户协议已阅读并勾选", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startRegist(){
		
		showProgress();
		
		RegistByEmailGenerator registGen = new RegistByEmailGenerator(this.email.getText().toString(), this.password.getText().toString());
		
		registGen.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				// The dialog is left open on purpose, because the login that follows reuses it.
				startLogin();
			}
			
			@Override
			public void onFailue(int code,String msg) {
				progress.dismiss();
				String s = msg;
				// A null message is replaced with generic text so the toast never shows "null".
				if(s == null){
					s = "请求异常";
				}
				Toast.makeText(getApplicationContext(), "注册失败["+code+"]:"+s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void startLogin(){
		if(progress != null){
			progress.setMessage("正在进行登录");
		}
		// login type 2: email account
		LoginGenerator login = new LoginGenerator(this.email.getText().toString(), this.password.getText().toString(),
					2);
		login.sendRequest(this, new TcpCallback() {
			
			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				
				// The result is cast to the login response, so this callback relies on the login
				// request delivering that type.
				MengApplication.setUser((MMPBMsg.MMLoginRes)obj);
				
				UserCache cache = new UserCache();
				// Credentials are read from the fields again at success time rather than captured
				// when the request was sent.
				cache.account = EmailRegistActivity.this.email.getText().toString();
				cache.password = EmailRegistActivity.this.password.getText().toString();
				
				cache.saveCache();
				
				SharedPreferenceTool.appendValueDistinic("login_account", 0, cache.account);
				
				Intent intent = new Intent("action_login_destroy");
				sendBroadcast(intent);
				
				setResult(RESULT_OK);
				Intent toHome = new Intent(getApplicationContext(),HomeActivity.class);
				// HomeActivity sees this extra and opens the nickname and sex screen; no
				// defaultName is passed here, so that screen gets no name or sex extras.
				toHome.putExtra("fromRegist", true);
				startActivity(toHome);
				EmailRegistActivity.this.finish();
			}
			@Override
			public void onFailue(int code,String msg) {
				progress.dismiss();
				String s = msg;
				if(s == null){
					s = "请求异常";
				}
				Toast.makeText(getApplicationContext(), "登录失败["+code+"]:"+s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE){
			regist();
		}
		// Returning true consumes every editor action, including those that are not Done and so do
		// nothing.
		return true;
	}
}
