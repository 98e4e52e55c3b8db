/* Stand-in for the Tencent QQ SDK's access token of the signed-in identity; the app only hands it on. */
package com.tencent.tauth;

public class QQToken {
}
