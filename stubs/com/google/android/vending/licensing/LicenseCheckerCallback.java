/*
 * Stand-in for the callback type of the market's licence library, which no registry here serves.
 * Written for MarketLicensingWrapper and DefaultLicenseCheckerCallback, its only users.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
