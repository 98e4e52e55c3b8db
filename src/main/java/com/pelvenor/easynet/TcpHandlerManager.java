/*
 * Process-wide, lazily created registry mapping session ids to their wrappers; wrappers add
 * themselves on a successful connect and remove themselves on close.
 */
package com.pelvenor.easynet;

import java.util.HashMap;

public class TcpHandlerManager
{
    private HashMap<Long,TcpHandlerWrapper> handlerMap;
    private static TcpHandlerManager instance = null;

    private TcpHandlerManager()
    {
        handlerMap = new HashMap<Long,TcpHandlerWrapper>();
    }

    public synchronized void addHandler(long sessionID,TcpHandlerWrapper handler)
    {
        // A second handler for the same session id replaces the first.
        handlerMap.put(sessionID, handler);
    }

    public synchronized void removeHandler(long sessionID)
    {
        handlerMap.remove(sessionID);
    }

    public synchronized TcpHandlerWrapper getHandler(long sessionID)
    {
        // Returns null for an unknown or already closed session, which callers check.
        return handlerMap.get(sessionID);
    }

    public static synchronized TcpHandlerManager getInstance()
    {
        if(instance == null)
        {
            instance = new TcpHandlerManager();
        }
        return instance;
    }
}
