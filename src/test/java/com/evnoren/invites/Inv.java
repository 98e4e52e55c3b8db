package com.evnoren.invites;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.MengApplication;
import com.evnoren.utils.LoginUtils;

import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** What the invitation and party tests share: logging in through the app and finding views. */
final class Inv {
	private Inv() {
	}

	/** Logs in, again if a reconnect's auto-login of the previous test's account got in between. */
	static void login(String account, String password) {
		for (int i = 0; i < 3 && !account.equals(MengApplication.getMMAccount()); i++) {
			LoginUtils.getInstance().loginNormal(account, password, null);
			AppHarness.idleUntil(() -> account.equals(MengApplication.getMMAccount()), 3000);
		}
		assertTrue(account.equals(MengApplication.getMMAccount()));
	}

	static boolean toast(String text) {
		return AppHarness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** The first view under root, depth first, that passes the test. */
	static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(Object root, int id) {
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
