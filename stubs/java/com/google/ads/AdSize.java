/*
 * Stand-in for the AdMob SDK (com.google.ads, not available): a banner size.
 */
package com.google.ads;

/**
 * Empty here; AdMob's AdSize offers constants such as BANNER.
 */
public class AdSize {
}
