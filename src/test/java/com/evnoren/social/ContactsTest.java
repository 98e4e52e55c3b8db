/*
 * Checks the contacts screens as the account that setUp logs in. The tests cover the fans list
 * grouped under pinyin letters, search with following and unfollowing, opening a found user's
 * zone, and the recommended-users grid. rows() flattens the texts of every adapter position into
 * one ordered list, so relative order and labels can be checked with indexOf and contains.
 */
package com.evnoren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.ContactsTabActivity;
import com.evnoren.ui.SearchContactActivity;
import com.evnoren.ui.UserRecommendActivity;
import com.evnoren.ui.UserZoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Started and logged in before each test and stopped after it, so every test begins from the
	 * same seeded store.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop(server);
	}

	/**
	 * Letter rows are adapter positions too, so their texts land in the list between the names
	 * they head.
	 */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(AppHarness.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	@Test
	public void fansSortedByPinyinWithTheirLetters() {
		ContactsTabActivity contacts = Robolectric.buildActivity(ContactsTabActivity.class).setup().get();
		contacts.findViewById(R.id.contact_fans).performClick();
		// An always-true condition with no wait lets the tab switch settle before the fragment is
		// looked up by its tag.
		AppHarness.idleUntil(() -> true, 0);
		ListView list = (ListView) contacts.getSupportFragmentManager().findFragmentByTag("fans").getView()
				.findViewById(R.id.list);
		// Four rows: two letters and two fans.
		assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
		List<String> texts = rows(list);
		// 陈 sorts under C and 王 under W, so the order must be C, 陈默, W, 王一, each letter before its
		// name.
		assertTrue(texts.indexOf("C") < texts.indexOf("陈默") && texts.indexOf("陈默") < texts.indexOf("W")
				&& texts.indexOf("W") < texts.indexOf("王一"));
	}

	@Test
	public void searchAndFollow() {
		SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.searchContent);
		keyword.setText("   ");
		search.findViewById(R.id.searchBtn).performClick();
		// This must stay false for the full 1000 ms: a blank keyword leaves the prompt in the
		// empty view and shows no result.
		assertFalse(AppHarness.idleUntil(() -> !"请输入昵称搜索".equals(
				((android.widget.TextView) search.findViewById(R.id.emptyView)).getText().toString()), 1000));

		keyword.setText("苏");
		search.findViewById(R.id.searchBtn).performClick();
		ListView list = (ListView) search.findViewById(R.id.list);
		assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
		// The row shows age, star sign and city joined by two spaces.
		assertTrue(rows(list).contains("20岁  白羊座  北京"));
		// The cite button follows the user. The server's following set for lin then gains the
		// found account.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cite).performClick();
		assertTrue(AppHarness.idleUntil(() -> server.store.user("lin@example.com").following.contains("su@example.com"), 5000));
		// An item click with no view opens the user's zone, and the account travels as "actionId".
		list.performItemClick(null, 0, 0);
		Intent zone = shadowOf(search).getNextStartedActivity();
		assertEquals(UserZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals("su@example.com", zone.getStringExtra("actionId"));
		// A keyword that matches nobody empties the list and shows the not-found text.
		keyword.setText("无此人");
		search.findViewById(R.id.searchBtn).performClick();
		assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
		assertEquals("对不起，没有找到这个用户", ((android.widget.TextView) search.findViewById(R.id.emptyView)).getText().toString());

		// offline, a failed unfollow leaves the row followed
		keyword.setText("苏");
		search.findViewById(R.id.searchBtn).performClick();
		assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
		// With the network removed, the next cite tap is an unfollow that fails.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.cite).performClick();
		// The row's item keeps isFollow true after the failed unfollow.
		assertTrue(AppHarness.idleUntil(() -> ((MMPBMsg.MMUserList) list.getAdapter().getItem(0)).getIsFollow(), 5000));
	}

	@Test
	public void recommendedUsers() {
		UserRecommendActivity recommend = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
		GridView grid = (GridView) recommend.findViewById(R.id.content);
		// The adapter is null until the reply arrives, so it is checked before its count.
		assertTrue(AppHarness.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 5000));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			names.addAll(AppHarness.texts(grid.getAdapter().getView(i, null, grid)));
		}
		assertTrue(names.toString(), names.contains("苏晴") && names.contains("王一"));
	}
}
