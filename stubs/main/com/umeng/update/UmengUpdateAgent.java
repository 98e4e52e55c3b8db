/* Stand-in for the Umeng update SDK: there is no update server here, so the check finds none. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
