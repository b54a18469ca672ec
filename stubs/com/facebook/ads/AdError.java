// Plain stand-in for the Audience Network SDK: a failed load.
package com.facebook.ads;

/**
 * Carries nothing, unlike the SDK's AdError, which offers getErrorCode and getErrorMessage.
 */
public class AdError {
}
