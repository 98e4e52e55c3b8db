/*
 * Runs this object's run() on a new thread that start() creates. stop() blocks until that thread
 * ends, and if the wait is interrupted it reports code 2 through the callback.
 */
package com.evnoren.recorder;

public class MMAudioRecorder implements Runnable{

	public String filePath;
	
	private Thread recordingThread;
	private MMAudioRecorderCallback callback;
	
	public MMAudioRecorder(String file, MMAudioRecorderCallback callback){
		
		filePath= file;
		this.callback = callback;
		
	}
	
	

	public void start(){
		
		recordingThread = new Thread(this);
		recordingThread.start();
		
	}
	
	
	/**
	 * start() must run first, because recordingThread is only assigned there.
	 */
	public void stop(){
		try {
			recordingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			callback.onRecorderFinish(2);
		}
	}
	
	
	@Override
	public void run() {
		
		
		
	}

}
