// Stand-in for the Google Mobile Ads SDK: an ad request. There is no ad network here, so a request
// carries nothing and test devices are accepted and ignored.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The SDK stores this id for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
