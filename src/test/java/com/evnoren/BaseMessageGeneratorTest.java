/*
 * Checks that a login request's generator routes a general response to the callback sent with that
 * request. A success with content reaches onSuccess with the decoded login reply. A nonzero error
 * code reaches onFailue with that code and the description. Bytes that do not parse give code -1.
 * Every outcome is appended as a string to one shared list, so the final assertion checks both the
 * order and that no extra callback fired.
 */
package com.evnoren;

import static org.junit.Assert.assertEquals;

import com.evnoren.msg.LoginGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.evnoren.service.TcpCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** How a reply reaches the callback of the request that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class BaseMessageGeneratorTest {

	private final List<String> outcomes = new ArrayList<>();

	/**
	 * Resets app state and sends a fresh login request whose callback appends to outcomes. Each
	 * call gives a separate generator with its own callback.
	 */
	private LoginGenerator sent() {
		AppHarness.reset();
		LoginGenerator generator = new LoginGenerator("lin@example.com", "secret1", 2);
		generator.sendRequest(RuntimeEnvironment.getApplication(), new TcpCallback() {
			@Override
			public void onSuccess(Serializable data) {
				outcomes.add("ok " + ((MMPBMsg.MMLoginRes) data).getUser().getNickname());
			}

			@Override
			public void onFailue(int failType, String msg) {
				outcomes.add(failType + " " + msg);
			}
		});
		return generator;
	}

	private void reply(LoginGenerator generator, byte[] data) {
		// Feeds the bytes straight into the generator as if they had come off the connection, then
		// lets the callback work posted to the main thread run.
		generator.recieveRes(MessageTypeList.MM_GENERAL_RESPOND, data);
		AppHarness.idleUntil(() -> true, 0);
	}

	@Test
	public void replyGoesToSuccessFailureOrParseError() {
		LoginGenerator generator = sent();
		MMPBMsg.MMLoginRes login = MMPBMsg.MMLoginRes.newBuilder()
				.setUser(MMPBMsg.MMSimpleUserInfo.newBuilder().setNickname("林小夏")).build();
		reply(generator, MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(0).setContent(login.toByteString()).build()
				.toByteArray());
		// the callback is gone after its reply
		reply(generator, MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(0).build().toByteArray());

		reply(sent(), MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(7).setErrorDesc("密码错误").build().toByteArray());
		// Bytes that are not a valid response are expected to yield failure -1 with the
		// parse-error message.
		reply(sent(), new byte[] { 0x0a, 0x7f });

		// Three entries for four replies: the second reply to the first generator added nothing.
		assertEquals(List.of("ok 林小夏", "7 密码错误", "-1 Parse PB Error!"), outcomes);
	}
}
