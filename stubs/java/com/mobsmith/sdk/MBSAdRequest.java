/*
 * Stand-in for the Rubicon/MobSmith SDK (com.mobsmith.sdk, not available): an ad request.
 */
package com.mobsmith.sdk;

public class MBSAdRequest {
}
