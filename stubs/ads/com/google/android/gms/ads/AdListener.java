/*
 * This package's AdView calls only onAdLoaded, never onAdFailedToLoad.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's listener: the callbacks the stand-in AdView makes, doing nothing
 * unless overridden.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
