/*
 * Acts as a hold-to-record button: pressing starts an Mp3Recorder writing to a new cache file, and
 * releasing stops it and reports the file to the listener. The recorder's volume levels are passed
 * on to the listener while recording. A press shorter than 500 ms is discarded and reported as a
 * null path.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.evnoren.R;
import com.evnoren.utils.AudioRecordListener;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.Tools;
import com.pelvenor.audiorecorder.Mp3Recorder;

import java.io.IOException;

public class RecordView extends Button implements AudioRecordListener {
	private Mp3Recorder mp3Recorder = null;
	private Handler handler = new Handler();
	private AudioRecordListener listener;
	public boolean isRecording(){
		return recording;
	}
	private boolean recording;
	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.record_btn_normal);
		setTextColor(0xff689bae);
		setText("长按开始录音");
	}
	
	public void setOnAudioRecordListener(AudioRecordListener listener){
		this.listener = listener;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the whole gesture so the up or cancel event arrives, and the
		// recording flag makes repeated down events and stray up events do nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!recording){
				onPress();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(recording){
				onRelease();
			}
			break;
		default:
			break;
		}
		return true;
	}
	private long startTime;
	private String path;
	
	/**
	 * recording becomes true only after startRecording succeeds; on an IOException it stays false,
	 * so the release is ignored.
	 */
	private void onPress() {
		try {
			setBackgroundResource(R.drawable.record_btn_press);
			setTextColor(Color.WHITE);
			startTime = System.currentTimeMillis();
			path = FileUtils.getCachePath(Tools.createUUID());
			mp3Recorder = new Mp3Recorder(path);
			mp3Recorder.setAudioRecordListener(this);
			mp3Recorder.startRecording();
			setText("松开停止录音");
			if(listener != null){
				listener.onStartRecord();
			}
			recording = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	private void onRelease() {
		recording = false;
		setBackgroundResource(R.drawable.record_btn_normal);
		setTextColor(0xff689bae);
		setText("长按开始录音");
		
		// recordings shorter than 500 ms are discarded
		if(System.currentTimeMillis()-startTime < 500){
			if(listener != null){
				listener.onStopRecord(null);
			}
			Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
			try {
				mp3Recorder.stopRecording();
				mp3Recorder = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// The recorder and path are copied into locals so a new press during the 500 ms delay,
			// which replaces both fields, cannot change which recording this stops and reports.
			final Mp3Recorder recorder = mp3Recorder;
			final String recordPath = path;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						recorder.stopRecording();
						if(listener != null){
							listener.onStopRecord(recordPath);
						}
						// The field is cleared only if no newer recording has replaced it in the
						// meantime.
						if(mp3Recorder == recorder){
							mp3Recorder = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, 500);
		}
	}

	@Override
	public void onCurrentVoice(int voice) {
		if(listener != null){
			listener.onCurrentVoice(voice);
		}
	}

	@Override
	public void onStartRecord() {
	}

	@Override
	public void onStopRecord(String path) {
	}
	
}
