/*
 * Stand-in for the Facebook SDK's FacebookSdk (Facebook's sign-in and sharing service can't be
 * had here): it knows the request code of the stand-in login.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    public static void sdkInitialize(Context context) {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode == LOGIN_REQUEST_CODE;
    }
}
