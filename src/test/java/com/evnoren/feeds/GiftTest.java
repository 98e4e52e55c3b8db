/*
 * Works the gift and comment screens against the harness's server as a logged-in account. The gift
 * test walks the send checks in order: no gift, a zero count, then a count too dear, which leads
 * to the balance dialog and the top-up screen. It then makes an affordable send with a message and
 * reads the coins and the stored message from the store. The comment test opens a photo's
 * comments, replies to the first one and checks the stored reply, then reopens the list offline
 * and asks for more.
 */
package com.evnoren.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.comments.CommentListAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.ChargeListActivity;
import com.evnoren.ui.CommentListActivity;
import com.evnoren.ui.PortrayGiftListActivity;
import com.evnoren.utils.GiftTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	@Test
	public void sendGiftAndTooFewCoinsToTopUp() throws Exception {
		server = AppHarness.start();
		AppHarness.login("chen@example.com", "secret2");
		Intent intent = new Intent().putExtra("actionId", "1030").putExtra("album_name", "海边的夏天")
				.putExtra("owner", MMPBMsg.MMSimpleUserInfo.newBuilder().setNickname("林小夏").build());
		PortrayGiftListActivity gifts = Robolectric.buildActivity(PortrayGiftListActivity.class, intent).setup().get();
		// Waits for the dialog the screen shows on opening; the result is not asserted.
		AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		TextView count = gifts.findViewById(R.id.giftCount);
		gifts.findViewById(R.id.next).performClick();
		Feeds.toast("请选择礼物");
		// The gift is chosen by calling the activity's handler directly, with no grid click.
		gifts.onGiftSelected(GiftTools.getGift(3));
		count.setText("0");
		gifts.findViewById(R.id.next).performClick();
		Feeds.toast(RuntimeEnvironment.getApplication().getString(R.string.gift_count_could_not_zero));
		// Nine of gift 3 is more than the account can pay, so the balance dialog appears. Its
		// positive button opens the top-up screen.
		count.setText("9");
		gifts.findViewById(R.id.next).performClick();
		AlertDialog balance = ShadowAlertDialog.getLatestAlertDialog();
		balance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChargeListActivity charge = Feeds.open(ChargeListActivity.class, gifts);
		TextView coins = charge.findViewById(R.id.myCoin);
		assertTrue(AppHarness.idleUntil(() -> "我的金币：80".contentEquals(coins.getText()), 5000));
		charge.findViewById(R.id.charge1).performClick();
		// A top-up tap does not complete a charge, so the balance stays at 80 for the send below.
		Feeds.toast("充值未完成");
		gifts.onGiftSelected(GiftTools.getGift(1));
		count.setText("5");
		gifts.findViewById(R.id.next).performClick();
		((TextView) Feeds.popup().findViewById(R.id.content)).setText("再送五朵");
		Feeds.popup().findViewById(R.id.sendBtn).performClick();
		Feeds.toast("送礼成功");
		// 80 coins minus five of gift 1 leaves 75, so each of gift 1 costs one coin.
		assertEquals(75, server.store.user("chen@example.com").coins);
		List<Store.GiftSent> sent = server.store.list("giftsSent", Store.GiftSent.class);
		assertEquals("再送五朵", sent.get(sent.size() - 1).message.data);
	}

	@Test
	public void commentsAndReplies() throws Exception {
		server = AppHarness.start();
		AppHarness.login("chen@example.com", "secret2");
		Intent intent = new Intent().putExtra("id", "1033").putExtra("account", "lin@example.com");
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		CommentListAdapter adapter = Feeds.adapter(comments.getWindow().getDecorView(), CommentListAdapter.class);
		// Photo 1033 has three comments.
		assertTrue(AppHarness.idleUntil(() -> adapter.getCount() == 3, 5000));
		android.widget.ListView list = comments.findViewById(R.id.list);
		// Clicking the first item after the headers picks that comment to answer, which sets the
		// input hint to reply to its author.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		TextView content = comments.findViewById(R.id.content);
		assertEquals("回复苏晴：", content.getHint().toString());
		// An empty send is tried before the real one.
		content.setText("");
		comments.findViewById(R.id.sendBtn).performClick();
		content.setText("海边");
		comments.findViewById(R.id.sendBtn).performClick();
		assertTrue(AppHarness.idleUntil(() -> adapter.getCount() == 4, 5000));
		List<Store.Comment> all = server.store.list("comments", Store.Comment.class);
		Store.Comment last = all.get(all.size() - 1);
		// The reply is addressed to the account of the picked comment's author.
		assertEquals("su@example.com", last.to);
		assertEquals("海边", last.data.data);
		assertEquals(5, all.size());
		// the first page failed: load more asks for it again
		Feeds.offline();
		CommentListActivity failed = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		AppHarness.idleUntil(() -> false, 100);
		// Load more after a failed first page. The test needs only that this does not throw.
		failed.findViewById(R.id.loadMoreLayout).performClick();
		AppHarness.idleUntil(() -> false, 100);
	}
}
