/*
 * Second registration step: the user enters a nickname and a gender, the nickname is checked with
 * the server, and then the age and constellation step opens. onCreate prefills the nickname from
 * the "name" extra and selects a gender from "sexInt": 0 selects female, 1 or a missing value
 * selects male, and anything else selects other. The next button and the keyboard's done action
 * both run readyToSet. readyToSet rejects a blank nickname, and otherwise checkNick sends the
 * trimmed name over TCP. On success, the nickname and the checked button's tag, parsed as an int,
 * are passed on as "nick" and "gender".
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.NickCheckGenerator;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;

/**
 * 基本信息-设置昵称与性别
 */
public class UserSetNickandSexActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{

	private View next;
	private EditText nick;
	private RadioGroup sex;

	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noneedLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set_nick_sex_activity);
		setTitle("昵称与性别(2/4)");
		
		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		
		nick = (EditText) findViewById(R.id.nick);

		sex = (RadioGroup) findViewById(R.id.sex);
		
		String name = getIntent().getStringExtra("name");
		if(name != null) {
			nick.setText(name);
		}
		int sexInt = getIntent().getIntExtra("sexInt", 1);
		if(sexInt == 0) {
			sex.check(R.id.female);
		} else if(sexInt == 1) {
			sex.check(R.id.male);
		} else {
			sex.check(R.id.other);
		}
		nick.setOnEditorActionListener(this);

	}

	/**等待进度显示*/
	private void showProgress() {
		// The dialog is built once and shown again on each later check.
		if(progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在验证昵称的唯一性，请稍候...");
		}
		progress.show();
	}

	@Override
	public void onClick(View v) {
		if(v == next) {
			readyToSet();
		}
	}

	/**提交第二步的设置
	 */
	private void readyToSet() {
		if(nick.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			nick.requestFocus();
		} else {
			checkNick();
		}
	}

	/**检测昵称的唯一性
	 */
	private void checkNick() {
		showProgress();

		NickCheckGenerator gen = new NickCheckGenerator( nick.getText().toString().trim());
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				Intent intent = new Intent(getApplicationContext(), UserSetAgeAndConstellationActivity.class);
				intent.putExtra("nick", nick.getText().toString().trim());
				// onCreate always checks one button, so a checked id exists. Each button's tag
				// must hold an integer string, or parseInt throws.
				intent.putExtra("gender", Integer.parseInt(findViewById(sex.getCheckedRadioButtonId()).getTag().toString()));
				// The same request code 10022 is used by the next step when it starts the
				// head-photo step.
				startActivityForResult(intent, 10022);
			}

			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				nick.requestFocus();
			}
		});
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			readyToSet();
		}
		// Returning true consumes every editor action, not only done.
		return true;
	}
	
	/**
	 * HomeActivity is opened before the base back handling runs, and the toast tells the user that
	 * registration succeeded but the profile is still incomplete.
	 */
	@Override
    protected void onBackEvent() {
    	Intent intent = new Intent(this, HomeActivity.class);
    	startActivity(intent);
    	
    	super.onBackEvent();
    	Toast.makeText(this, "您的注册已经成功，但用户信息没有输入完成，请进入“我”，选择“我的空间”完善资料", Toast.LENGTH_SHORT).show();
	}

}
