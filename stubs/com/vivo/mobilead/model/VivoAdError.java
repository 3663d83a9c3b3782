/*
 * Stand-in for the vivo ad SDK, which no registry here serves: only what the agents call.
 */
package com.vivo.mobilead.model;

import com.vivo.ad.model.AdError;

public class VivoAdError extends AdError {

    public VivoAdError(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + getErrorCode() + ", msg=" + getErrorMsg() + "}";
    }
}
