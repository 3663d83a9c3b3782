package unnamed;

import com.libSocial.SocialResult;

/**
 * Callback that is invoked when a lib request ends.
 */
public interface SocialResultCallback {
    /**
     * Called when lib request is complete
     * @param result Result of the request
     */
    void onResult(SocialResult result);
}
