/*
 * Shows the coin balance from GetOwnCoinGenerator and up to six charge buttons labelled from the
 * aipay_charge_values array. A click passes the button's value to AiPay.pay. A paid result reloads
 * the balance and marks the screen RESULT_OK.
 */
package com.evnoren.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aipay.AiPay;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.GetOwnCoinGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;

/**
 * Top-up: the coin balance and one button per charge value. A paid charge reloads the balance and
 * sets RESULT_OK for the screen that asked.
 */
public class ChargeListActivity extends BaseActivity implements View.OnClickListener, AiPay.PayResultListener {
	private final int[] chargeIds = { R.id.charge1, R.id.charge2, R.id.charge3, R.id.charge4, R.id.charge5, R.id.charge6 };
	private TextView myCoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_list_activity);
		setTitle("充值");
		setBack();
		myCoin = (TextView) findViewById(R.id.myCoin);
		TypedArray values = getResources().obtainTypedArray(R.array.aipay_charge_values);
		for (int i = 0; i < chargeIds.length; i++) {
			TextView charge = (TextView) findViewById(chargeIds[i]);
			// Buttons beyond the array's length are hidden; with four values, charge5 and charge6
			// go.
			if (i < values.length()) {
				charge.setText(values.getString(i) + "元");
				// The tag holds the raw value string without the 元 suffix, and onClick hands that
				// string to AiPay.pay.
				charge.setTag(values.getString(i));
				charge.setOnClickListener(this);
			} else {
				charge.setVisibility(View.GONE);
			}
		}
		// A TypedArray must be recycled once it has been read.
		values.recycle();
		getCoin();
	}

	private void getCoin() {
		new GetOwnCoinGenerator().sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMGetOwnCoinRes res = (MMPBMsg.MMGetOwnCoinRes) obj;
				if (res != null) {
					myCoin.setText("我的金币：" + res.getCoins());
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onLoginResult() {
		super.onLoginResult();
		// The balance is asked for again once the auto-login of a stored account has ended.
		getCoin();
	}

	@Override
	public void onClick(View v) {
		AiPay.pay(this, v.getTag().toString(), this);
	}

	@Override
	public void onPayResult(int resultCode) {
		if (resultCode == AiPay.RESULT_PAID) {
			Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
			getCoin();
			setResult(RESULT_OK);
		} else {
			Toast.makeText(this, "充值未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
