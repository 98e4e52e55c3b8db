package com.pelvenor.audiorecorder;

import android.util.Log;

/// Ring buffer of bytes used to buffer audio data.
public class RingBuffer {
	/**
	 * One slot is always left empty so that rp == wp can only mean "empty"; the buffer therefore
	 * holds at most size - 1 bytes.
	 */
	private byte[] buffer;
	private int rp;
	private int wp;
	private int size;

	public RingBuffer(int in_size) {
		size = in_size;
		buffer = new byte[size];
		rp = 0;
		wp = 0;
	}

	/**
	 * Check the current space left in the buffer
	 * 
	 * @param write
	 *            : true: check space for write. false: check space for read.
	 * @return Number of bytes that can be written or read.
	 */
	private int checkSpace(boolean write) {
		int n = 0;
		if (write) {
			if (wp > rp) {
				// Free space wraps past the end. For example, size 8, wp 6, rp 2 gives 8 - 6 + 2 -
				// 1 = 3.
				n = size - wp + rp - 1;
			} else if (wp < rp) {
				n = rp - wp - 1;
			} else {
				n = size - 1;
			}
		} else {
			if (wp > rp) {
				n = wp - rp;
			} else if (wp < rp) {
				// Readable data wraps past the end. For example, size 8, rp 6, wp 2 gives 8 - 6 +
				// 2 = 4 bytes.
				n = size - rp + wp;
			} else {
				n = 0;
			}
		}
		return n;
	}

	/**
	 * Read the data from the ring buffer. The caller needs to allocate the
	 * buffer.
	 * 
	 * @param out_buf
	 *            : We need an pre-allocated buffer to host the data.
	 * @param n
	 *            : The maximum number of bytes to read.
	 * @return Number of bytes read.
	 */
	public int read(byte[] out_buf, int n) {
		int num_to_read = 0;
		num_to_read = checkSpace(false);
		if (num_to_read == 0) {
			return 0;
		}

		// Reads as much as is available; out_buf must hold at least n bytes.
		if (n > num_to_read) {
			n = num_to_read;
		}

		for (int i = 0; i < n; i++) {
			out_buf[i] = buffer[rp];
			rp++;
			if (rp == size) {
				rp = 0;
			}
		}

		return n;
	}

	public int write(byte[] in_buf, int n) {
		int num_to_write = 0;
		num_to_write = checkSpace(true);
		if (num_to_write == 0) {
			Log.e(RingBuffer.class.getSimpleName(),
					"Buffer overrun. Data will not be written");
			return 0;
		}
		// Bytes beyond the free space are dropped, so the caller must check the return value.
		if (n > num_to_write) {
			n = num_to_write;
		}

		for (int i = 0; i < n; i++) {
			buffer[wp] = in_buf[i];
			wp++;
			if (wp == size) {
				wp = 0;
			}
		}

		return n;
	}
}
