package com.evnoren.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.utils.FileUtils;

/**
 * The user agreement, read from the "agreement" asset; open without a login.
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noneedLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_activity);
		setTitle("用户协议");
		setBack();
		((TextView) findViewById(R.id.content)).setText(FileUtils.readAssetTxtFile("agreement"));
	}
}
