/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.interstitial;

public class InterstitialAdParams {
    final String mPosId;

    private InterstitialAdParams(String posId) {
        mPosId = posId;
    }

    public static class Builder {
        private final String mPosId;

        public Builder(String posId) {
            mPosId = posId;
        }

        public InterstitialAdParams build() {
            return new InterstitialAdParams(mPosId);
        }
    }
}
