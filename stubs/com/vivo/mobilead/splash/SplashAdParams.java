/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.splash;

public class SplashAdParams {
    final String mPosId;
    final int mFetchTimeout;
    final String mAppTitle;
    final String mAppDesc;
    final int mSplashOrientation;

    private SplashAdParams(Builder builder) {
        mPosId = builder.mPosId;
        mFetchTimeout = builder.mFetchTimeout;
        mAppTitle = builder.mAppTitle;
        mAppDesc = builder.mAppDesc;
        mSplashOrientation = builder.mSplashOrientation;
    }

    public static class Builder {
        private final String mPosId;
        private int mFetchTimeout;
        private String mAppTitle = "";
        private String mAppDesc = "";
        private int mSplashOrientation = 1;

        public Builder(String posId) {
            mPosId = posId;
        }

        /**
         * Milliseconds that a load may take.
         */
        public Builder setFetchTimeout(int fetchTimeout) {
            mFetchTimeout = fetchTimeout;
            return this;
        }

        public Builder setAppTitle(String appTitle) {
            mAppTitle = appTitle;
            return this;
        }

        public Builder setAppDesc(String appDesc) {
            mAppDesc = appDesc;
            return this;
        }

        /**
         * 1 portrait, 2 landscape.
         */
        public Builder setSplashOrientation(int splashOrientation) {
            mSplashOrientation = splashOrientation;
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams(this);
        }
    }
}
