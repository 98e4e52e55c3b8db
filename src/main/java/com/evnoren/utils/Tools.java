package com.evnoren.utils;

import android.content.Context;

import java.util.UUID;

public class Tools {

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A protobuf uint32 arrives as a Java int; this reads it back unsigned. */
	public static long parsePBIntToLong(int value) {
		return value & 0xffffffffL;
	}
}
