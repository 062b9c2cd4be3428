/*
 * Stand-in for the AdMob SDK (com.google.ads, not available): an ad as the listener callbacks
 * name it.
 */
package com.google.ads;

public interface Ad {
}
