/*
 * Login screen that signs in with an account and password. onCreate fills the account field's
 * dropdown from saved accounts and prefills the first one. It shows the register link only when
 * the caller asks for it. The login button and the keyboard Done action both lead to startLogin.
 * startLogin hands the credentials to LoginUtils, whose listener shows and then dismisses a
 * progress dialog. On success it broadcasts "action_login_destroy" and then either returns
 * RESULT_OK to the caller or opens HomeActivity.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.LoginUtils;
import com.evnoren.utils.SharedPreferenceTool;

import java.util.ArrayList;

/**
 * <PRE>
 *一般登陆页面
 */
public class NormalLoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private View login;
    private View regist;

    private AutoCompleteTextView email;
    private EditText password;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noneedLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_login_activity);
        setTitle("登录");
        setBack();
        regist = findViewById(R.id.regist);
        regist.setOnClickListener(this);
        // The register link stays in the layout's default state unless the caller passes
        // fromActivityLogin as true.
        boolean fromActivityLogin = getIntent().getBooleanExtra("fromActivityLogin", false);
        if (fromActivityLogin) {
            regist.setVisibility(View.VISIBLE);
        }

        email = (AutoCompleteTextView) findViewById(R.id.email);
        // Previously used accounts are read under "login_account"; when none are saved, the list
        // is empty and the field starts blank.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(NormalLoginActivity.this, R.layout.gift_count_list_item, SharedPreferenceTool.getStringList("login_account", new ArrayList<String>()));
        email.setAdapter(adapter);
        // Clicking the field opens the whole dropdown without typing any text first.
        email.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                email.showDropDown();
            }});
        if(adapter.getCount() > 0){
            email.setText(adapter.getItem(0));
        }

        password = (EditText) findViewById(R.id.password);
        password.setOnEditorActionListener(this);

        login = findViewById(R.id.login);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == login) {
            startLogin();
        } else if (v == regist) {
            Intent intent = new Intent(NormalLoginActivity.this, EmailRegistActivity.class);
            startActivity(intent);
        }
    }

    private void startLogin() {
        final String account = email.getText().toString();
        String pwd = password.getText().toString();
        LoginUtils.getInstance().loginNormal(account, pwd,
                new LoginUtils.OnLoginListener() {

                    @Override
                    public void onLoginStart() {
                        // The dialog is created only here, so the failure and completion callbacks
                        // depend on LoginUtils calling onLoginStart before either of them.
                        progress = new ProgressDialog(NormalLoginActivity.this);
                        progress.setMessage("正在登录中...");
                        progress.show();
                    }

                    @Override
                    public void onLoginFailue(int code, String msg) {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), "登录失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoginComplete(MMPBMsg.MMLoginRes res) {
                        progress.dismiss();
                        // Other screens listening for this action get the chance to close once a
                        // login succeeds.
                        Intent intent1 = new Intent("action_login_destroy");
                        sendBroadcast(intent1);

                        // When the screen was opened with the force_to_login action, it reports
                        // RESULT_OK to the waiting caller instead of opening the home screen.
                        if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("com.evnoren.force_to_login")) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // With a null response, no home screen is opened, but this screen
                            // still finishes.
                            if (res != null) {
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                            }

                            finish();
                        }
                    }
                });

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action starts a login, but returning true consumes every editor action on
        // the password field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startLogin();
        }

        return true;
    }
}
