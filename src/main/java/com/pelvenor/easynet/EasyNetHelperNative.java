/*
 * Declarations of the native TCP, HTTP and image functions implemented in the EasyNetCore library,
 * which EasyNetHelper calls through.
 */
package com.pelvenor.easynet;

public class EasyNetHelperNative
{

    public static native long TcpConnectJNI(String address,String port,TcpHandler handler);

    public static native void TcpSendJNI(long sessionID,long type,byte[] data);

    public static native void TcpCloseJNI(long sessionID);

    public static native long HttpDownloadJNI(String target,String url,String path,HttpCallback callback,boolean isResume);

    public static native long HttpUploadJNI(String userToken,String fileName,String targetPath,String srcPath,HttpCallback callback);

    public static native void HttpCancelJNI(long taskID);

    public static native boolean ImageHelperBlurJNI(String srcPath,String targetPath);

    public static native boolean ImageHelperCompressJNI(String srcPath,String targetPath,long targetWidth,long targetHeight,long factor,long minLength,boolean enableScale);

    static{
        // Runs when the class is first initialized, so the library is loaded before any native
        // method here can be called; if it can't be loaded, class initialization fails.
        System.loadLibrary("EasyNetCore");
    }
}
