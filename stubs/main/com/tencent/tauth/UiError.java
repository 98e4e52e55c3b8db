/* Stand-in for the Tencent QQ SDK's error of a call; the app reads nothing of it. */
package com.tencent.tauth;

public class UiError {
}
