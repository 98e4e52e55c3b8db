/*
 * Static front end over the native networking layer: TCP connect, send and close and HTTP
 * download, upload and cancel pass straight through to the JNI methods. Request calls look up the
 * session's wrapper in the shared manager, wrap the payload in an envelope with a fresh task id
 * and send it as system type 1. TcpRequest also registers a reply listener on the wrapper under
 * that id, which the wrapper invokes when the matching reply arrives; TcpCancelRequest removes it.
 */
package com.pelvenor.easynet;

import com.google.protobuf.ByteString;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;

public class EasyNetHelper
{
    /**
     * Shared task id counter, read and advanced only inside the synchronized request methods,
     * which all lock on the class.
     */
    private static long TASK_ID_SEQ = 0;

    public static long TcpConnect(String address,String port,TcpHandlerWrapper handler)
    {
        return EasyNetHelperNative.TcpConnectJNI(address,port,handler);
    }

    public static boolean LogicProxyLogout(long sessoinID){
        // Sends a logout request with an empty payload and no reply listener, and returns false
        // when the session has no connected handler.
        return TcpRequestNoRespond(sessoinID, MessageTypeList.MM_LOGOUT_REQ,new byte[]{});
    }


    public static synchronized boolean TcpRequestNoRespond(long sessoinID,long type,byte[] reqData)
    {
        long taskID = TASK_ID_SEQ++;

        // Keeps ids in the unsigned 32-bit range: after id 0xffffffff is handed out the counter
        // becomes 0x100000000 and is reset to 0, so the next id is 0.
        if(TASK_ID_SEQ > 0xffffffffl)
        {
            TASK_ID_SEQ = 0;
        }

        boolean res = false;

        TcpHandlerWrapper handler = TcpHandlerManager.getInstance().getHandler(sessoinID);
        // Without a registered, connected handler nothing is sent and false is returned, but the
        // task id has still been consumed.
        if(handler != null && handler.isConnected())
        {
            EasyNetSysMsg.EasyNetRequestAndRespond.Builder requestBuilder = EasyNetSysMsg.EasyNetRequestAndRespond.newBuilder();
            requestBuilder.setTaskId((int) taskID);
            requestBuilder.setType((int) type);
            requestBuilder.setData(ByteString.copyFrom(reqData));
            EasyNetSysMsg.EasyNetRequestAndRespond message = requestBuilder.build();
            // 1 = system message type of a request
            EasyNetHelperNative.TcpSendJNI(sessoinID, 1L, message.toByteArray());
            res = true;
        }
        return res;
    }

    public static synchronized long TcpRequest(long sessoinID,long type,byte []reqData,TcpRespond respondHandler)
    {
        long taskID = TASK_ID_SEQ++;

        if(TASK_ID_SEQ > 0xffffffffl)
        {
            TASK_ID_SEQ = 0;
        }

        TcpHandlerWrapper handler = TcpHandlerManager.getInstance().getHandler(sessoinID);

        // Fallback reply with a fixed error code and description, built before the checks and
        // delivered to the listener when the request can't be sent.
        MMPBMsg.MMGeneralRes.Builder noNetworkReply = MMPBMsg.MMGeneralRes.newBuilder();
        noNetworkReply.setErrorCode(-100000);
        noNetworkReply.setErrorDesc("没有连接网络");

        if(handler != null)
        {
            if(handler.isConnected())
            {
                // The listener is registered before sending so that a reply arriving right after
                // TcpSendJNI already finds it.
                handler.addRespondListener(taskID, respondHandler);

                EasyNetSysMsg.EasyNetRequestAndRespond.Builder requestBuilder = EasyNetSysMsg.EasyNetRequestAndRespond.newBuilder();
                requestBuilder.setTaskId((int) taskID);
                requestBuilder.setType((int) type);
                requestBuilder.setData(ByteString.copyFrom(reqData));
                EasyNetSysMsg.EasyNetRequestAndRespond message = requestBuilder.build();
                EasyNetHelperNative.TcpSendJNI(sessoinID, 1L, message.toByteArray());
            }
            else
            {
                // On failure the listener is called synchronously on the caller's thread, and the
                // returned task id has no listener registered behind it.
                respondHandler.onRecvRespond(MessageTypeList.MM_GENERAL_RESPOND, noNetworkReply.build().toByteArray());
            }

        }
        else
        {
            respondHandler.onRecvRespond(MessageTypeList.MM_GENERAL_RESPOND,noNetworkReply.build().toByteArray());
        }

        return taskID;
    }

    /**
     * After removal a later reply for that id is dropped by the wrapper; unknown sessions or ids
     * are ignored.
     */
    public static synchronized void TcpCancelRequest(long sessionID,long requestID)
    {
        TcpHandlerWrapper handler = TcpHandlerManager.getInstance().getHandler(sessionID);
        if(handler != null)
        {
            handler.removeRespondListener(requestID);
        }
    }

    public static void TcpClose(long sessionID)
    {
        EasyNetHelperNative.TcpCloseJNI(sessionID);
    }

    public static long HttpDownload(String target,String url,String path,HttpCallback callback,boolean isResume)
    {
        return EasyNetHelperNative.HttpDownloadJNI(target,url,path,callback,isResume);
    }

    public static long HttpUpload(String userToken,String fileName,String targetPath,String srcPath,HttpCallback callback)
    {
        return EasyNetHelperNative.HttpUploadJNI(userToken,fileName,targetPath,srcPath,callback);
    }

    public static void HttpCancel(long taskID)
    {
        EasyNetHelperNative.HttpCancelJNI(taskID);
    }
}
