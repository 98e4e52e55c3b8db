/*
 * Contract a recorder uses to signal readiness and to report finishing with an integer code.
 */
package com.evnoren.recorder;

public interface MMAudioRecorderCallback {
	void onRecorderFinish(int protype);
    void onReady();
}
