/*
 * Stand-in for the outside payment SDK that the aipay_ resources belong to, which can't be had
 * here: every payment is answered unpaid.
 */
package com.aipay;

import android.app.Activity;

public class AiPay {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_UNPAID = 1;

	public interface PayResultListener {
		void onPayResult(int resultCode);
	}

	public static void pay(Activity activity, String charge, PayResultListener listener) {
		listener.onPayResult(RESULT_UNPAID);
	}
}
