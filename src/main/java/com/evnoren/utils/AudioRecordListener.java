/*
 * Callbacks for recording start, the saved file at stop, and voice level.
 */
package com.evnoren.utils;

public interface AudioRecordListener {

	public void onStartRecord();

	public void onStopRecord(String file);

	public void onCurrentVoice(int level);
}
