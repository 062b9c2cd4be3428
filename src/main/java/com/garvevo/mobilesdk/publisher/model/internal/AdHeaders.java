/*
 * Pairs each of two constants with a fixed HTTP header name string, returned by getHTTPHeaderName.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

enum AdHeaders {

    REFRESH_INTERVAL("X-Refresh-Interval"), ANIMATION_TYPE("X-Animation-Type");
    private String httpHeaderName;

    AdHeaders(String aHeaderName) {
        httpHeaderName = aHeaderName;
    }

    public String getHTTPHeaderName() {
        return httpHeaderName;
    }

}
