/*
 * Callbacks reporting progress and completion of HTTP transfers by task id.
 */
package com.pelvenor.easynet;

public interface HttpCallback
{
    void onProcess(long taskID, long now, long total);

    void onFinish(long taskID,long errorCode,String filePath);
}
