/*
 * addTestDevice drops its ID here, while the SDK's builder keeps it in the request's test devices.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's request: it carries nothing, since the stand-in AdView loads no
 * ad.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
