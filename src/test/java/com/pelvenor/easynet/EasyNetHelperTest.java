/*
 * Checks under Robolectric how EasyNetHelper and TcpHandlerWrapper route traffic. A response
 * reaches only the listener whose task id it carries, and only once. A broadcast's type is widened
 * as unsigned. A request to a session with no open handler is answered at once with an error.
 */
package com.pelvenor.easynet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The network rules that every request and push rests on. */
@RunWith(RobolectricTestRunner.class)
public class EasyNetHelperTest {

	@Test
	public void responseReachesItsRequestsListenerOnce() {
		TcpHandlerWrapper handler = new TcpHandlerWrapper();
		handler.setSessionID(4711);
		handler.onConnect(true);
		List<String> first = new ArrayList<>();
		List<String> second = new ArrayList<>();
		long firstId = EasyNetHelper.TcpRequest(4711, 1, new byte[0], (type, data) -> first.add(new String(data)));
		long secondId = EasyNetHelper.TcpRequest(4711, 1, new byte[0], (type, data) -> second.add(new String(data)));

		byte[] reply = EasyNetSysMsg.EasyNetRequestAndRespond.newBuilder().setTaskId((int) secondId).setType(2)
				.setData(ByteString.copyFromUtf8("for the second")).build().toByteArray();
		// Type 2 carries an EasyNetRequestAndRespond. Delivering the same reply twice checks that
		// a task gets no second answer.
		handler.onRecv(2, reply);
		handler.onRecv(2, reply);

		assertEquals(List.of(), first);
		assertEquals(List.of("for the second"), second);
		// Once the first task is cancelled, a late reply carrying its id must be dropped.
		EasyNetHelper.TcpCancelRequest(4711, firstId);
		handler.onRecv(2, EasyNetSysMsg.EasyNetRequestAndRespond.newBuilder().setTaskId((int) firstId)
				.setData(ByteString.copyFromUtf8("late")).build().toByteArray());
		assertEquals(List.of(), first);
		handler.onClose();
	}

	@Test
	public void broadcastTypeIsReadUnsigned() {
		long[] seen = new long[1];
		TcpHandlerWrapper handler = new TcpHandlerWrapper() {
			@Override
			public void onRecvBroadcast(long type, byte[] data) {
				seen[0] = type;
			}
		};
		handler.onRecv(3, EasyNetSysMsg.EasyNetBroadcast.newBuilder().setType((int) MessageTypeList.MM_CHANGE_GW)
				.build().toByteArray());
		// The expected value only holds if the handler widens the int type without sign extension.
		assertEquals(0xFFFF0001L, seen[0]);
	}

	@Test
	public void requestWithoutConnectedSessionFailsAtOnce() throws Exception {
		MMPBMsg.MMGeneralRes[] answer = new MMPBMsg.MMGeneralRes[1];
		TcpRespond listener = (type, data) -> {
			try {
				answer[0] = MMPBMsg.MMGeneralRes.parseFrom(data);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		};
		// Session -1 has no handler, so the listener must already have run when TcpRequest
		// returns, with an error code of -100000.
		EasyNetHelper.TcpRequest(-1, 1, new byte[0], listener);
		assertEquals(-100000, answer[0].getErrorCode());

		answer[0] = null;
		TcpHandlerWrapper closed = new TcpHandlerWrapper();
		closed.setSessionID(4712);
		closed.onConnect(true);
		// Closing the handler removes it from TcpHandlerManager, so a later request fails like one
		// sent to an unknown session.
		closed.onClose();
		EasyNetHelper.TcpRequest(4712, 1, new byte[0], listener);
		assertEquals(-100000, answer[0].getErrorCode());
		assertNull(TcpHandlerManager.getInstance().getHandler(4712));
	}
}
