/*
 * startRecording begins a recording and stopRecording finishes it; in between, only the worker
 * thread touches the AudioRecord, the encoder and the file. The worker reads PCM, queues it in the
 * ring buffer, drains it through the encoder and writes the MP3 bytes. When recording turns false,
 * it flushes the encoder and releases everything. Any I/O error it meets is kept and rethrown by
 * stopRecording.
 */
package com.pelvenor.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.evnoren.utils.AudioRecordListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (16 kHz mono, 16 bit) to an MP3 file. A worker thread moves the PCM
 * read from AudioRecord through a RingBuffer into the LAME encoder and reports the voice level
 * (1..7) on the UI thread.
 */
public class Mp3Recorder {
	private static final int SAMPLE_RATE = 16000;
	private static final int BITRATE = 32;

	private String path;
	private AudioRecordListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean recording;
	private Thread worker;
	/**
	 * Written by the worker and read only after join in stopRecording; the join makes the write
	 * visible.
	 */
	private IOException error;

	public Mp3Recorder(String path) {
		this.path = path;
	}

	public void setAudioRecordListener(AudioRecordListener listener) {
		this.listener = listener;
	}

	public void startRecording() throws IOException {
		// At least 4096 bytes, even when the device's minimum buffer is smaller.
		final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			throw new IOException("microphone unavailable");
		}
		final FileOutputStream out;
		try {
			out = new FileOutputStream(path);
		} catch (IOException e) {
			// The recorder is released before rethrowing, so a failed start does not keep the
			// microphone.
			record.release();
			throw e;
		}
		final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(
				SAMPLE_RATE, 16, 1, true, false), BITRATE, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		final RingBuffer ring = new RingBuffer(size * 4);
		record.startRecording();
		recording = true;
		worker = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[size];
				byte[] pcm = new byte[encoder.getPCMBufferSize()];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				try {
					while (recording) {
						int n = record.read(buf, 0, buf.length);
						if (n > 0) {
							ring.write(buf, n);
							report(level(buf, n));
						}
						int m;
						// Drains everything queued before the next read, giving the encoder at
						// most one PCM buffer at a time; the count the encoder returns is how many
						// MP3 bytes to write.
						while ((m = ring.read(pcm, pcm.length)) > 0) {
							out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, m, mp3));
						}
					}
					// After the stop, the encoder's final frames are flushed into the file.
					out.write(mp3, 0, encoder.encodeFinish(mp3));
				} catch (IOException e) {
					error = e;
				} finally {
					// Runs after a failure too, so the recorder, encoder and file are released
					// either way.
					record.stop();
					record.release();
					encoder.close();
					try {
						out.close();
					} catch (IOException e) {
						error = e;
					}
				}
			}
		};
		worker.start();
	}

	/** Returns once the file is complete. */
	public void stopRecording() throws IOException {
		recording = false;
		if (worker != null) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			worker = null;
		}
		if (error != null) {
			throw error;
		}
	}

	/** The peak of little-endian 16-bit samples mapped to 1..7. */
	private static int level(byte[] buf, int n) {
		int max = 0;
		for (int i = 0; i + 1 < n; i += 2) {
			int s = Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8)));
			if (s > max) {
				max = s;
			}
		}
		// For example, a peak of 16384 gives 16384 * 7 / 32768 = 3, so level 4. Silence gives 1,
		// and the min caps a full-scale peak at 7.
		return 1 + Math.min(6, max * 7 / 32768);
	}

	private void report(final int level) {
		// The listener is read on the main thread when the post runs, not when the level was
		// measured.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCurrentVoice(level);
				}
			}
		});
	}
}
