package com.evnoren.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evnoren.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the area's tests share: login, the next screen, a list's adapter, a row. */
final class Feeds {
	private Feeds() {
	}


	/** Ends the app's connection, so that requests fail as with no network. */
	static void offline() {
		com.evnoren.service.TcpTaskUtils.getInstance().setFinish();
		assertTrue(AppHarness.idleUntil(() -> com.evnoren.service.TcpTaskUtils.getInstance().getSessionId() == -1, 5000));
	}

	/** The resource the image view shows. */
	static int image(View view) {
		return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** True when the pull indicator of the list is put away. */
	static boolean pullDone(View reflesh) {
		return ((ViewGroup.MarginLayoutParams) ((ViewGroup) reflesh).getChildAt(0).getLayoutParams()).topMargin < 0;
	}

	static <T extends Activity> T open(Class<T> type, Activity from) {
		Intent[] next = new Intent[1];
		assertTrue(AppHarness.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	static void toast(String text) {
		assertTrue(ShadowToast.getTextOfLatestToast(), AppHarness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** The content of the popup window shown last. */
	static View popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The adapter of the first list under the root whose adapter is of the type. */
	static <T extends Adapter> T adapter(View root, Class<T> type) {
		if (root instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) root).getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (type.isInstance(adapter)) {
				return type.cast(adapter);
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = adapter(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The adapter's row at the position, bound as the list would bind it. */
	static View row(Adapter adapter, int position, Activity activity) {
		return adapter.getView(position, null, new ListView(activity));
	}
}
