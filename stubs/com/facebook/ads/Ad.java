// Plain stand-in for the Audience Network SDK: an ad.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad interface, which declares destroy among others.
 */
public interface Ad {
}
