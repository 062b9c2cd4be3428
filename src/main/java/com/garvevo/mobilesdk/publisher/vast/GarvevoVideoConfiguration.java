/*
 * Holds the video ad settings. Only the app name is fixed at construction; the other fields are
 * set afterwards through setters.
 */
package com.garvevo.mobilesdk.publisher.vast;

/**
 * Configuration of the video ads, read from the manifest by GarvevoVideoConfigurationFactory.
 */
public class GarvevoVideoConfiguration {

    private final String appName;
    /**
     * Null until setDomain is called.
     */
    private String domain;
    /**
     * Both ids stay 0 until set; nothing checks whether they were set.
     */
    private int networkId;
    private int subnetworkId;
    /**
     * Defaults to false.
     */
    private boolean openLandingPagesThroughBrowser;

    public GarvevoVideoConfiguration(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getSubnetworkId() {
        return subnetworkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public boolean isOpenLandingPagesThroughBrowser() {
        return openLandingPagesThroughBrowser;
    }

    public void setOpenLandingPagesThroughBrowser(boolean openLandingPagesThroughBrowser) {
        this.openLandingPagesThroughBrowser = openLandingPagesThroughBrowser;
    }
}
