/*
 * Password change form: the new password must be at least 6 characters after trimming and must
 * match the confirmation, and only then are the old and new passwords sent to the server while a
 * progress dialog shows. On success the cached password is replaced with the new one and the
 * screen closes; on failure the error code and message are shown and the form stays open.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.entitys.UserCache;
import com.evnoren.msg.ModifyPasswordGenerator;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;

public class ModifyPassword extends BaseActivity implements View.OnClickListener {
	private EditText password;
	private EditText newpassword;
	private EditText repassword;
	private View ok;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		setTitle("修改密码");
		setBack();

		password = (EditText) findViewById(R.id.password);
		newpassword = (EditText) findViewById(R.id.newpassword);
		repassword = (EditText) findViewById(R.id.repassword);
		ok = findViewById(R.id.ok);
		ok.setOnClickListener(this);
	}

	/**
	 * The dialog is created on first use and reused, so repeated submits do not stack dialogs.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在提交资料");
		}
		progress.show();
	}

	@Override
	public void onClick(View v) {
		if (v == ok) {
			if (newpassword.getText().toString().trim().length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6", Toast.LENGTH_SHORT).show();
			} else if (!newpassword.getText().toString().trim().equals(repassword.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "确认密码与新密码不符", Toast.LENGTH_SHORT).show();
			} else {
				showProgress();
				// The checks above compare trimmed text, while the request and the cache both
				// receive the text exactly as typed.
				ModifyPasswordGenerator gen = new ModifyPasswordGenerator(password.getText().toString(), newpassword
						.getText().toString());
				gen.sendRequest(this, new TcpCallback() {
					@Override
					public void onSuccess(Serializable obj) {
						progress.dismiss();
						Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
						UserCache cache = UserCache.readCache();
						// With no stored cache, only the server side changes and nothing is saved
						// locally.
						if (cache != null) {
							cache.password = newpassword.getText().toString();
							cache.saveCache();
						}
						finish();
					}

					@Override
					public void onFailue(int code, String msg) {
						progress.dismiss();
						Toast.makeText(getApplicationContext(), "修改密码失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
