/*
 * Checks the chat message store. After the current user is set, messages filed under two peers are
 * listed back per peer session, and the no-argument listing holds one entry per session. Deleting
 * one session removes its messages and leaves the other session in place. Small builders make
 * protobuf users and text messages, and texts turns a message list into its UTF-8 payloads for
 * comparison.
 */
package com.evnoren;

import static org.junit.Assert.assertEquals;

import com.evnoren.data.MessageHelper;
import com.evnoren.msg.MMPBMsg;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the chat store keeps, it lists back per session. */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {

	/**
	 * Uses the same string for both the account and the nickname, so a peer can be named by one
	 * word.
	 */
	private static MMPBMsg.MMSimpleUserInfo user(String account) {
		return MMPBMsg.MMSimpleUserInfo.newBuilder().setMmAccount(account).setNickname(account).build();
	}

	/**
	 * Type 1 with the text as UTF-8 data; the id, sender and receiver come from the arguments.
	 */
	private static MMPBMsg.MMMsgForward message(int id, String from, String to, String text) {
		return MMPBMsg.MMMsgForward.newBuilder().setMsgId(id).setFromUser(user(from)).setToUser(user(to)).setType(1)
				.setData(ByteString.copyFromUtf8(text)).build();
	}

	private static List<String> texts(List<MMPBMsg.MMMsgForward> messages) {
		List<String> texts = new ArrayList<>();
		for (MMPBMsg.MMMsgForward message : messages) {
			texts.add(message.getData().toStringUtf8());
		}
		return texts;
	}

	@Test
	public void messagesAreListedBackPerSession() {
		AppHarness.reset();
		// The current user is set before the store is used, because each message here has this
		// account on one side.
		MengApplication.setUser(MMPBMsg.MMLoginRes.newBuilder().setUser(user("me")).build());
		MessageHelper helper = MessageHelper.getInstance(RuntimeEnvironment.getApplication());
		// The second argument names the peer whose session the message goes under. Message 2 is
		// sent by the current user, yet it still lands in that peer's session.
		helper.addMessage(message(1, "chen", "me", "你好"), user("chen"));
		helper.addMessage(message(2, "me", "chen", "在吗"), user("chen"));
		helper.addMessage(message(3, "su", "me", "晚上见"), user("su"));

		// messages of one second share a time, so their order within it is not fixed
		assertEquals(List.of("你好", "在吗"), texts(helper.getMessages("chen", 0)).stream().sorted().toList());
		assertEquals(List.of("晚上见"), texts(helper.getMessages("su", 0)));
		// Three messages in two sessions give two entries here.
		assertEquals(2, helper.getMessages().size());

		helper.deleteSession("chen");
		assertEquals(List.of(), texts(helper.getMessages("chen", 0)));
		assertEquals(List.of("晚上见"), texts(helper.getMessages()));
	}
}
