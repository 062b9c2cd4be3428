/*
 * Stand-in for the AdMob SDK (com.google.ads, not available): an ad request. The stand-in never
 * fails a request, so ErrorCode has no values.
 */
package com.google.ads;

public class AdRequest {
    /**
     * No values in this stub; AdMob defines NO_FILL, NETWORK_ERROR and others.
     */
    public enum ErrorCode {
    }
}
