package com.libSocial;

/**
 * The result of a social lib request, as handed to unnamed.SocialResultCallback.
 */
public class SocialResult {
}
