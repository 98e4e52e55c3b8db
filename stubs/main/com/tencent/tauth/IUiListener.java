/* Stand-in for the Tencent QQ SDK's listener of a sign-in, share or user-info call. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
