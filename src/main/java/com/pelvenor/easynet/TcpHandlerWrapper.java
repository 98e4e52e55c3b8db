/*
 * Bridges native TCP callbacks to Java listeners for one session. A successful connect registers
 * the wrapper in the manager and close removes it. Incoming type 2 messages are unpacked and
 * routed by task id to the listener stored by TcpRequest; type 3 messages are unpacked and passed
 * to onRecvBroadcast.
 */
package com.pelvenor.easynet;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class TcpHandlerWrapper implements TcpHandler
{
	private HashMap<Long,TcpRespond> respondMap;
	private long sessionID;
	/**
	 * Set true only by a successful onConnect and false by onClose; the helper reads it before
	 * sending.
	 */
	private boolean isConnected;

	public TcpHandlerWrapper()
	{
		respondMap = new HashMap<Long,TcpRespond>();
		sessionID = 0;
		isConnected = false;
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	@Override
	public void onConnect(boolean isConnectSuccess)
	{
		if(isConnectSuccess)
		{
			isConnected = true;
			// Registers under the current session id, so setSessionID must run before a successful
			// connect or the wrapper is stored under 0.
			TcpHandlerManager.getInstance().addHandler(sessionID(),this);
		}
	}

	/**
	 * Empty here, so broadcasts are discarded unless a subclass overrides it.
	 */
	public void onRecvBroadcast(long type,byte[] data)
	{

	}

	@Override
	public void onRecv(long type, byte[] data)
	{
		// 2 = response to a request
		if(type == 2L)
		{
			EasyNetSysMsg.EasyNetRequestAndRespond respond;
			try
			{
				respond = EasyNetSysMsg.EasyNetRequestAndRespond.parseFrom(data);
				long taskID = respond.getTaskId();
				// Each task id is answered once, because its listener is removed when its reply arrives.
				// Replies without a listener are dropped.
				TcpRespond listener;
				synchronized(this)
				{
					listener = respondMap.remove(taskID);
				}
				if(listener != null)
				{
					listener.onRecvRespond(respond.getType(),respond.getData().toByteArray());
				}
			}
			catch (InvalidProtocolBufferException e1)
			{
				e1.printStackTrace();
			}
		}
		// 3 = broadcast
		else if (type == 3L)
		{
			EasyNetSysMsg.EasyNetBroadcast broadcast;
			try
			{
				broadcast = EasyNetSysMsg.EasyNetBroadcast.parseFrom(data);
				// Turns the int type into its unsigned value; for example -1 gives hex ffffffff
				// and then 4294967295.
				Long longType = Long.parseLong(Integer.toHexString(broadcast.getType()),16);
				onRecvBroadcast(longType,broadcast.getData().toByteArray());
			}
			catch (InvalidProtocolBufferException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClose()
	{
		isConnected = false;
		TcpHandlerManager.getInstance().removeHandler(sessionID());
	}

	@Override
	public void setSessionID(long id)
	{
		sessionID = id;
	}

	public long sessionID()
	{
		return sessionID;
	}

	public synchronized void addRespondListener(long taskID,TcpRespond hander)
	{
		respondMap.put(taskID, hander);
	}

	public synchronized void removeRespondListener(long taskID)
	{
		respondMap.remove(taskID);
	}
}
