/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.banner;

public class BannerAdParams {
    final String mPosId;

    private BannerAdParams(String posId) {
        mPosId = posId;
    }

    public static class Builder {
        private final String mPosId;

        public Builder(String posId) {
            mPosId = posId;
        }

        public BannerAdParams build() {
            return new BannerAdParams(mPosId);
        }
    }
}
