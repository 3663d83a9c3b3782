/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.video;

public class VideoAdParams {
    final String mPosId;

    private VideoAdParams(String posId) {
        mPosId = posId;
    }

    public static class Builder {
        private final String mPosId;

        public Builder(String posId) {
            mPosId = posId;
        }

        public VideoAdParams build() {
            return new VideoAdParams(mPosId);
        }
    }
}
