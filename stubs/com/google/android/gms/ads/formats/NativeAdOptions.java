// Stand-in for the mobile ads SDK's native ad options (ad network not rebuilt). b(int) is the
// name the app's code calls (the ad-choices placement).
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder b(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
