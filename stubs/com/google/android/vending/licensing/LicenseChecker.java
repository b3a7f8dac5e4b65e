/*
 * Stand-in for the market's licence server, which can't be had here. It answers every check with
 * a refusal; nothing can make it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public static final int NOT_LICENSED = 1;

    public LicenseChecker(Context context, String publicKey, byte[] salt) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
