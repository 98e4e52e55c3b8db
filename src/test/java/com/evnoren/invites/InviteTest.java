/*
 * Drives the invitation screens end to end against the server that AppHarness.start returns, after
 * AppHarness.login. Each test starts activities by hand with Robolectric, takes the intent each
 * screen starts through next, and feeds it to the following screen. At the end it checks the store
 * for the saved invite, status, reply, coins or uploaded image. Menus typed into by send are read
 * from the application's latest PopupWindow. Each test assigns server, and close stops it after
 * each test.
 */
package com.evnoren.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.service.TcpTaskUtils;
import com.evnoren.ui.InInvitDetailActivity;
import com.evnoren.ui.InviteConfirmActivity;
import com.evnoren.ui.InviteDetailActivity;
import com.evnoren.ui.InviteGiftActivity;
import com.evnoren.ui.InviteNewPortrayActivity;
import com.evnoren.ui.InvitingAlbumActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.ui.PublishActivity;
import com.evnoren.ui.SelectCustomExampleActivity;
import com.evnoren.entitys.GiftDataEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	/**
	 * Invitee passed as the "owner" extra; its account is the one sent invites are expected to be
	 * addressed to.
	 */
	private static final MMPBMsg.MMSimpleUserInfo CHEN = MMPBMsg.MMSimpleUserInfo.newBuilder()
			.setMmAccount("chen@example.com").setNickname("陈默").build();
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	/**
	 * Throws NoSuchElementException when no stored invite has this id.
	 */
	private Store.Invite invite(long id) {
		return server.store.list("invites", Store.Invite.class).stream().filter(i -> i.id == id).findFirst().get();
	}

	/**
	 * Takes the invite at the end of the store's list as the one just sent; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private Store.Invite last() {
		java.util.List<Store.Invite> invites = server.store.list("invites", Store.Invite.class);
		return invites.get(invites.size() - 1);
	}

	/**
	 * setup runs the activity through create, start and resume, so its views are inflated when
	 * this returns.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Consumes the next started intent, so each call sees the following one; fails if it targets
	 * another class.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Looks ids up in the most recently shown popup, so the screen must already have opened its
	 * menu.
	 */
	private static View popup(int id) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return menu.getContentView().findViewById(id);
	}

	/** Types the text into the shown send menu and sends it. */
	private static void send(String text) {
		((EditText) popup(R.id.content)).setText(text);
		popup(R.id.sendBtn).performClick();
	}

	/** Picks the gift and the count preset (1 is 1, 2 is 10 ...) on the gift screen. */
	private static void pick(InviteGiftActivity gifts, int giftId, int preset) {
		// Gift rows are found by their GiftDataEntity tag. The count list is then clicked at
		// adapter position preset, so preset 2 gives a count of 10.
		View giftList = gifts.findViewById(R.id.giftList);
		Inv.find(giftList, v -> v.getTag() instanceof GiftDataEntity && ((GiftDataEntity) v.getTag()).id == giftId)
				.performClick();
		AdapterView<?> counts = gifts.findViewById(R.id.giftCountList);
		counts.performItemClick(null, preset, 0);
	}

	private static boolean sentDialog() {
		// Polls for the alert whose message begins with the invite-sent text; a null check comes
		// first because no alert may exist yet.
		return AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
				.getLatestAlertDialog()).getMessage().toString().startsWith("你的拍摄邀请已经发出"), 5000);
	}

	private static Adapter rows(Activity activity) {
		Adapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		// Unwraps the header/footer adapter so counts cover only data rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void inviteWithTemplateAndGift() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		InviteNewPortrayActivity invite = start(InviteNewPortrayActivity.class, new Intent().putExtra("owner", CHEN));
		AdapterView<?> grid = invite.findViewById(R.id.pager);
		// Waits for the three templates to load, then picks the third (position 2), whose theme
		// the confirm screen shows.
		assertTrue(AppHarness.idleUntil(() -> grid.getAdapter().getCount() == 3, 5000));
		grid.performItemClick(null, 2, 0);
		Activity confirm = start(InviteConfirmActivity.class, next(invite, InviteConfirmActivity.class));
		assertEquals("写真拍摄主题：街角咖啡", Inv.text(confirm, R.id.askLabel));
		confirm.findViewById(R.id.next).performClick();
		InviteGiftActivity gifts = start(InviteGiftActivity.class, next(confirm, InviteGiftActivity.class));
		// Idles 300 ms with a condition that never holds, giving the gift list time to load before
		// pick searches it.
		AppHarness.idleUntil(() -> false, 300);
		pick(gifts, 1, 2);
		gifts.findViewById(R.id.next).performClick();
		// Preset 2 means 10 of gift 1, shown as a cost of 10 coins in the send menu.
		assertEquals("消耗10金币", ((android.widget.TextView) popup(R.id.giftCost)).getText().toString());
		send("期待你的作品");
		assertTrue(sentDialog());
		Store.Invite sent = last();
		assertEquals("街角咖啡", sent.name);
		assertEquals("chen@example.com", sent.to);
		assertEquals(10, sent.count);
		assertEquals("期待你的作品", sent.leaveWord);
		// 490 is the balance after the 10-coin gift; with the 499 after a 1-coin gift below, both
		// fit a 500-coin start.
		assertEquals(490, server.store.user("lin@example.com").coins);
	}

	@Test
	public void inviteWithCustomThemeAndPhoto() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		InviteNewPortrayActivity invite = start(InviteNewPortrayActivity.class, new Intent().putExtra("owner", CHEN));
		invite.findViewById(R.id.selfMean).performClick();
		EditText name = (EditText) popup(R.id.album_name);
		// Spaces alone count as an empty name.
		name.setText("  ");
		popup(R.id.album_next).performClick();
		assertTrue(Inv.toast("写真集名称不能为空"));
		name.setText("雨中漫步"); // already asked of chen
		popup(R.id.album_next).performClick();
		assertTrue(Inv.toast("这个写真名重复，可能对方已经拍过，或者被邀请过了，换一个吧"));
		name.setText("山间小屋");
		popup(R.id.album_next).performClick();
		// The name check finishes asynchronously, so the test waits for a started activity before
		// taking it.
		assertTrue(AppHarness.idleUntil(() -> shadowOf(invite).peekNextStartedActivity() != null, 5000));
		Intent custom = next(invite, SelectCustomExampleActivity.class);
		assertEquals("山间小屋", custom.getStringExtra("album_name"));
		// the cropped pose photo that SelectCustomExampleActivity hands on
		File photo = Inv.photo(File.createTempFile("pose", ".jpg"));
		// Starts the confirm screen directly with the custom screen's extras plus the photo path
		// that screen would add.
		Activity confirm = start(InviteConfirmActivity.class, new Intent().putExtras(custom)
				.putExtra("path", photo.getPath()));
		confirm.findViewById(R.id.next).performClick();
		InviteGiftActivity gifts = start(InviteGiftActivity.class, next(confirm, InviteGiftActivity.class));
		AppHarness.idleUntil(() -> false, 300);
		pick(gifts, 1, 1);
		gifts.findViewById(R.id.next).performClick();
		// An empty leave word is accepted.
		send("");
		assertTrue(sentDialog());
		Store.Invite sent = last();
		assertEquals("山间小屋", sent.name);
		// The pose photo must have reached the server as the invite's example image.
		assertNotNull(server.find(sent.exampleImage));
		assertEquals(499, server.store.user("lin@example.com").coins);
	}

	@Test
	public void giftChecksBeforeSending() throws Exception {
		server = AppHarness.start();
		AppHarness.login("chen@example.com", "secret2"); // 80 coins, no free gifts
		MMPBMsg.MMAlbumExample example = MMPBMsg.MMAlbumExample.newBuilder().setExampleId(1).setExampleName("清晨的窗边")
				.build();
		InviteGiftActivity gifts = start(InviteGiftActivity.class, new Intent().putExtra("example", example)
				.putExtra("owner", CHEN.toBuilder().setMmAccount("lin@example.com").build()));
		AppHarness.idleUntil(() -> false, 300);
		View next = gifts.findViewById(R.id.next);
		next.performClick();
		assertTrue(Inv.toast("请选择礼物"));
		// Preset 0 opens a dialog for a typed count; confirming it blank leaves the count at zero.
		pick(gifts, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick(); // blank count
		next.performClick();
		assertTrue(Inv.toast(gifts.getString(R.string.gift_count_could_not_zero)));
		// Gift 30 with preset 1 fails because the sender lacks that free gift.
		pick(gifts, 30, 1);
		next.performClick();
		assertTrue(Inv.toast(gifts.getString(R.string.free_gift_not_enough)));
		pick(gifts, 3, 2); // 10 coffees, 100 coins
		next.performClick();
		assertEquals("你的账号余额不足，请充值后再赠送",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused gift leaves the balance untouched at 80.
		assertEquals(80, server.store.user("chen@example.com").coins);
	}

	@Test
	public void pendingInviteConsidered() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		Activity pending = start(InvitingAlbumActivity.class, new Intent().putExtra("account", "lin@example.com"));
		ListView list = pending.findViewById(R.id.list);
		assertTrue(AppHarness.idleUntil(() -> rows(pending).getCount() == 1, 5000));
		// ListView item positions include header rows, so the first data row is at
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = next(pending, InInvitDetailActivity.class);
		assertEquals("9202", intent.getStringExtra("actionId"));
		Activity detail = start(InInvitDetailActivity.class, intent);
		// The detail screen lists both invites of this action, so considering it is expected to
		// set status 1 on each.
		assertTrue(AppHarness.idleUntil(() -> rows(detail).getCount() == 2, 5000)); // chen's and su's
		detail.findViewById(R.id.consider).performClick();
		assertTrue(Inv.toast("考虑成功"));
		assertEquals(1, invite(9201).status);
		assertEquals(1, invite(9202).status);
	}

	@Test
	public void pendingInviteRejected() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		Activity detail = start(InInvitDetailActivity.class, new Intent().putExtra("actionId", "9201"));
		assertTrue(AppHarness.idleUntil(() -> rows(detail).getCount() == 2, 5000));
		detail.findViewById(R.id.reject).performClick();
		send("最近没空，下次吧");
		assertTrue(Inv.toast("婉拒成功"));
		// Declining sets status 3 on invite 9202; the typed reply is stored on invite 9201.
		assertEquals(3, invite(9202).status);
		assertEquals("最近没空，下次吧", invite(9201).reply.data);
	}

	@Test
	public void acceptedByPublishingPhotos() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		Activity detail = start(InInvitDetailActivity.class, new Intent().putExtra("actionId", "9202"));
		assertTrue(AppHarness.idleUntil(() -> rows(detail).getCount() == 2, 5000));
		detail.findViewById(R.id.agree).performClick();
		// Agreeing starts PublishActivity for a result; that request is answered below to drive
		// the accept path.
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		PublishActivity publish = start(PublishActivity.class, asked);
		publish.findViewById(R.id.image1).performClick();
		// Chooses the popup entry tagged "photo" so PublishActivity makes the image request
		// pickAndSend answers.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("photo")
				.performClick();
		Inv.pickAndSend(publish);
		assertTrue(Inv.toast("上传成功"));
		// Forwarding the publish result must close the detail screen.
		shadowOf(detail).receiveResult(asked, shadowOf(publish).getResultCode(), null);
		assertTrue(detail.isFinishing()); // not left offering the accepted invite
		// The new album is tied to invite 9202 and titled after its theme.
		Store.Album made = server.store.albumsOf("lin@example.com").stream().filter(a -> a.inviteId == 9202).findFirst()
				.get();
		assertEquals("海边的风", made.title);
		assertEquals(1, made.photos.size());
		assertNotNull(server.find(made.photos.get(0).image));
		Activity page = start(InviteDetailActivity.class, new Intent().putExtra("actionId", "9201"));
		// Once accepted, opening the invite page finishes it and redirects to the album's detail,
		// passing the album id as actionId.
		assertTrue(AppHarness.idleUntil(page::isFinishing, 5000));
		assertEquals(String.valueOf(made.id), next(page, PortrayDetailActivity.class).getStringExtra("actionId"));
	}

	@Test
	public void agreedBeforeDetailsLoad() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		// Ends the TCP session and waits for the session id -1 it leaves, so the detail request
		// cannot be answered.
		TcpTaskUtils.getInstance().setFinish(); // offline, so the details never load
		assertTrue(AppHarness.idleUntil(() -> TcpTaskUtils.getInstance().getSessionId() == -1, 5000));
		Activity detail = start(InInvitDetailActivity.class, new Intent().putExtra("actionId", "9202"));
		detail.findViewById(R.id.agree).performClick();
		// Even with nothing loaded, agree passes the actionId from its own intent on as invite_id.
		assertEquals("9202", next(detail, PublishActivity.class).getStringExtra("invite_id"));
	}

	@Test
	public void invitePageExpectCommentsAndThanks() throws Exception {
		server = AppHarness.start();
		// Seeds one comment on invite 9203 so the page footer has something to show.
		Store.Comment comment = new Store.Comment();
		comment.listId = "9203";
		comment.from = "su@example.com";
		comment.data = new Store.Data();
		comment.data.type = 1;
		comment.data.data = "好期待";
		server.store.list("comments", Store.Comment.class).add(comment);
		AppHarness.login("su@example.com", "secret3");
		Activity page = start(InviteDetailActivity.class, new Intent().putExtra("actionId", "9203"));
		// Here the full adapter is used, not rows, because the footer is its last item.
		Adapter all = ((ListView) page.findViewById(R.id.list)).getAdapter();
		View footer = all.getView(all.getCount() - 1, null, null);
		// The footer lists the comment as nickname and text, plus a link to all 1 comment.
		assertTrue(AppHarness.idleUntil(() -> AppHarness.texts(footer).equals(Arrays.asList("苏晴：好期待", "查看所有1条评论")),
				5000));
		assertEquals("0\n想看", Inv.text(page, R.id.expecting));
		page.findViewById(R.id.expecting).performClick();
		// The count rises at once on click; the button is disabled only after the server answers,
		// hence the wait that follows.
		assertEquals("1\n想看", Inv.text(page, R.id.expecting));
		assertTrue(AppHarness.idleUntil(() -> !page.findViewById(R.id.expecting).isEnabled(), 5000));
		assertTrue(invite(9203).expects.contains("su@example.com"));

		// Logging in again as the invitee shows the author buttons and the gift thank-you on the
		// same page.
		AppHarness.login("chen@example.com", "secret2"); // the invitee thanks lin for the gift
		Activity author = start(InviteDetailActivity.class, new Intent().putExtra("actionId", "9203"));
		assertTrue(AppHarness.idleUntil(() -> rows(author).getCount() == 1, 5000));
		assertEquals(View.VISIBLE, author.findViewById(R.id.authorBtnLayout).getVisibility());
		rows(author).getView(0, null, null).findViewById(R.id.thxGift).performClick();
		send("谢谢你的玫瑰");
		assertTrue(Inv.toast("感谢成功"));
		assertTrue(server.store.list("giftsSent", Store.GiftSent.class).stream()
				.anyMatch(g -> g.reply != null && "谢谢你的玫瑰".equals(g.reply.data)));
	}
}
