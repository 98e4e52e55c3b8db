/*
 * Drives the party screens against the server that AppHarness.start returns: the party home and
 * its ranked slots, the rules, the top-10 and full entry lists, joining with a photo, paid and
 * free voting, thanking supporters and the own-party list dialog. Tests set up data in
 * server.store before logging in when they need more than its seed. They then read what the
 * screens show and check the store's entries, inventory and coins. PartyHomeActivity always gets
 * party 9001 through home, and close stops the server after each test.
 */
package com.evnoren.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.PartyAllListActivity;
import com.evnoren.ui.PartyHomeActivity;
import com.evnoren.ui.PartyRuleActivity;
import com.evnoren.ui.PartySupportListActivity;
import com.evnoren.ui.PartyTop10ListActivity;
import com.evnoren.ui.PublishActivity;
import com.evnoren.views.PartyListDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PartyTest {
	/**
	 * Assigned by each test and stopped in close.
	 */
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	/**
	 * currentAccount picks whose entry card the home shows; with null the tests expect that card
	 * to stay GONE.
	 */
	private static PartyHomeActivity home(String currentAccount) {
		Intent intent = new Intent().putExtra("partyId", 9001).putExtra("currentAccount", currentAccount);
		return Robolectric.buildActivity(PartyHomeActivity.class, intent).setup().get();
	}

	/**
	 * Each slot is a FrameLayout of TextViews; the tests read child 2 for name and votes, child 1
	 * for votes alone.
	 */
	private static String slot(Activity home, int id, int child) {
		return ((TextView) ((FrameLayout) home.findViewById(id)).getChildAt(child)).getText().toString();
	}

	/**
	 * Throws NoSuchElementException when no stored entry has this id.
	 */
	private Store.Entry entry(long id) {
		return server.store.list("entries", Store.Entry.class).stream().filter(e -> e.id == id).findFirst().get();
	}

	private static Adapter entries(Activity activity) {
		// Assumes the list carries a header or footer; a plain adapter would fail the cast.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void homeShowsTopEntries() throws Exception {
		server = AppHarness.start();
		// Without a login nothing loads, so the taps below have nothing to open.
		PartyHomeActivity out = home(null); // logged out: nothing loads, so taps open nothing
		out.findViewById(R.id.rules).performClick();
		out.findViewById(R.id.noview1).performClick();
		assertNull(shadowOf(out).getNextStartedActivity());
		AppHarness.login("lin@example.com", "secret1");
		PartyHomeActivity home = home(null);
		assertTrue(AppHarness.idleUntil(() -> "3人".equals(Inv.text(home, R.id.morePartyActor)), 5000));
		// Slots follow vote order: 30 votes in the first, 12 in the second.
		assertEquals("苏晴\n30票", slot(home, R.id.noview1, 2));
		assertEquals("林小夏\n12票", slot(home, R.id.noview2, 2));
		assertEquals(View.GONE, home.findViewById(R.id.current_item).getVisibility());
	}

	@Test
	public void rulesTop10AndAllEntries() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		// The poster comes from the store's image so the rules screen has a real image to show.
		MMPBMsg.MMPartyRes res = MMPBMsg.MMPartyRes.newBuilder().setPoster(server.store.image("inv_party_poster.png")).build();
		Activity rules = Robolectric.buildActivity(PartyRuleActivity.class,
				new Intent().putExtra("MMPartyRes", res).putExtra("partyId", 9001)).setup().get();
		assertTrue(AppHarness.idleUntil(() -> "夏日写真大赛".equals(Inv.text(rules, R.id.title)), 5000));
		assertTrue(Inv.text(rules, R.id.time).endsWith("截止投票。"));
		assertTrue(Inv.text(rules, R.id.prize).startsWith("第一名"));

		Activity top = Robolectric.buildActivity(PartyTop10ListActivity.class,
				new Intent().putExtra("partyId", 9001).putExtra("position", 1)).setup().get();
		Adapter list = entries(top);
		assertTrue(AppHarness.idleUntil(() -> list.getCount() == 3, 5000));
		assertEquals("苏晴", ((MMPBMsg.AttendedInfo) list.getItem(0)).getOwner().getNickname());

		Activity all = Robolectric.buildActivity(PartyAllListActivity.class, new Intent().putExtra("partyId", 9001))
				.setup().get();
		Adapter allList = entries(all);
		assertTrue(AppHarness.idleUntil(() -> allList.getCount() == 3, 5000));
		// Ranks count from 1, so the third row has rank 3.
		assertEquals(3, ((MMPBMsg.AttendedInfo) allList.getItem(2)).getRank());
	}

	@Test
	public void joinWithPhotoReloadsWithOwnEntry() throws Exception {
		server = AppHarness.start();
		// a fourth entrant, so that slot 4 is filled before the reload
		Store.User zhao = new Store.User();
		zhao.account = "zhao@example.com";
		zhao.nickname = "赵四";
		server.store.users().add(zhao);
		// A fourth entry with 1 vote, so the reload after joining must push the new entry to slot
		// 5.
		Store.Entry entry = new Store.Entry();
		entry.id = 9199;
		entry.partyId = 9001;
		entry.owner = zhao.account;
		entry.image = "inv_entry_wang.png";
		entry.votes = 1;
		server.store.list("entries", Store.Entry.class).add(entry);
		AppHarness.login("chen@example.com", "secret2");
		PartyHomeActivity home = home(null);
		assertTrue(AppHarness.idleUntil(() -> "4人".equals(Inv.text(home, R.id.morePartyActor)), 5000));
		assertEquals("1票", slot(home, R.id.noview4, 1));
		home.findViewById(R.id.attendBtn).performClick();
		home.findViewById(R.id.takePhoto).performClick();
		// attendBtn then takePhoto makes the home start PublishActivity for a result, answered by
		// pickAndSend.
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, asked).setup().get();
		Inv.pickAndSend(publish);
		assertTrue(Inv.toast("上传成功"));
		// Forwarding the publish result reloads the home, which must then count 5 entrants.
		shadowOf(home).receiveResult(asked, shadowOf(publish).getResultCode(), null);
		assertTrue(AppHarness.idleUntil(() -> "5人".equals(Inv.text(home, R.id.morePartyActor)), 5000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.current_item).getVisibility());
		assertEquals("陈默", Inv.text(home.findViewById(R.id.current_item), R.id.name));
		assertEquals("1票", slot(home, R.id.noview4, 1));
		// The new entry has 0 votes and ranks below the 1-vote entry, taking slot 5.
		assertEquals("0票", slot(home, R.id.noview5, 1));
		java.util.List<Store.Entry> all = server.store.list("entries", Store.Entry.class);
		// The newest stored entry's image must have reached the server.
		assertNotNull(server.find(all.get(all.size() - 1).image));
	}

	@Test
	public void voteFreeAndPaid() throws Exception {
		server = AppHarness.start();
		// With no city for the shown account, the local badge on its card is hidden.
		server.store.user("lin@example.com").city = null; // no city given
		AppHarness.login("su@example.com", "secret3");
		PartyHomeActivity home = home("lin@example.com");
		View card = home.findViewById(R.id.current_item);
		assertTrue(AppHarness.idleUntil(() -> card.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, card.findViewById(R.id.local).getVisibility());
		card.findViewById(R.id.vote).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View vote1 = dialog.findViewById(R.id.vote1);
		// Vote buttons are judged only after the dialog's loading view is gone.
		assertTrue(AppHarness.idleUntil(() -> dialog.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		assertTrue(vote1.isEnabled());
		vote1.performClick();
		assertTrue(Inv.toast("投票成功"));
		// The free vote adds one: 12 becomes 13, and the inventory count under key 30 drops to 0.
		assertEquals(13, entry(9101).votes);
		assertEquals(0, (int) server.store.user("su@example.com").inventory.get(30));
		card.findViewById(R.id.vote).performClick();
		assertTrue(AppHarness.idleUntil(() -> dialog.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		// With the free vote used, vote1 is disabled the second time the dialog opens.
		assertFalse(vote1.isEnabled());
		dialog.findViewById(R.id.vote30).performClick();
		// A 30-vote purchase takes the total from 13 to 43.
		assertTrue(AppHarness.idleUntil(() -> entry(9101).votes == 43, 5000));
		assertEquals(700, server.store.user("su@example.com").coins);
	}

	@Test
	public void voteWithTooFewCoins() throws Exception {
		server = AppHarness.start();
		// The existing note aside, vote1 is checked to be disabled when the dialog loads.
		AppHarness.login("chen@example.com", "secret2"); // 80 coins, no free vote
		PartyHomeActivity home = home("lin@example.com");
		View card = home.findViewById(R.id.current_item);
		assertTrue(AppHarness.idleUntil(() -> card.getVisibility() == View.VISIBLE, 5000));
		card.findViewById(R.id.vote).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.idleUntil(() -> dialog.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		assertFalse(dialog.findViewById(R.id.vote1).isEnabled());
		dialog.findViewById(R.id.vote10).performClick();
		assertEquals("你的账号余额不足，请充值后再赠送",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused purchase leaves the entry at its 12 votes.
		assertEquals(12, entry(9101).votes);
	}

	@Test
	public void supportersAndThanks() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		Activity supporters = Robolectric.buildActivity(PartySupportListActivity.class,
				new Intent().putExtra("actionId", "9101")).setup().get();
		Adapter list = entries(supporters);
		assertTrue(AppHarness.idleUntil(() -> list.getCount() == 3, 5000));
		// getView binds row 2 directly, without the list laying it out.
		View row = list.getView(2, null, null); // chen's 10 votes
		assertEquals("为你投了10票", Inv.text(row, R.id.describe));
		row.findViewById(R.id.thxBtn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) menu.getContentView().findViewById(R.id.content)).setText("谢谢陈默");
		menu.getContentView().findViewById(R.id.sendBtn).performClick();
		assertTrue(Inv.toast("感谢成功"));
		// Thanks are stored on the entry, keyed by the supporter's account.
		assertEquals("谢谢陈默", entry(9101).thanks.get("chen@example.com").data);
	}

	@Test
	public void ownPartiesOpenTheirHome() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		// A bare Activity is enough as the dialog's host and as the source of the started intent.
		Activity zone = Robolectric.buildActivity(Activity.class).setup().get();
		PartyListDialog parties = new PartyListDialog(zone);
		parties.show();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
		// Binding the first row must not fail or return null.
		assertNotNull(list.getAdapter().getView(0, null, list));
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(zone).getNextStartedActivity();
		assertEquals(PartyHomeActivity.class.getName(), next.getComponent().getClassName());
		// The second of the two parties is 9002; 0 would mean the extra was missing.
		assertEquals(9002, next.getIntExtra("partyId", 0));
	}
}
