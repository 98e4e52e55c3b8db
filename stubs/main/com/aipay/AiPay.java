/*
 * Stand-in for the outside payment SDK that the aipay_ resources belong to, which can't be had
 * here: every payment is answered unpaid. Only a test's own call to setPaid changes that answer.
 */
package com.aipay;

import android.app.Activity;

public class AiPay {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_UNPAID = 1;

	private static boolean paid;

	public interface PayResultListener {
		void onPayResult(int resultCode);
	}

	public static void setPaid(boolean paid) {
		AiPay.paid = paid;
	}

	public static void pay(Activity activity, String charge, PayResultListener listener) {
		listener.onPayResult(paid ? RESULT_PAID : RESULT_UNPAID);
	}
}
