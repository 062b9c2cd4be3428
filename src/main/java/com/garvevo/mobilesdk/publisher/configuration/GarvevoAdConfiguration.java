/*
 * Adds publisher settings to the base configuration. The app name is fixed at construction; the
 * alias, domain, network ids and resize flag are set afterwards. This class declares setters only.
 */
package com.garvevo.mobilesdk.publisher.configuration;

/**
 * The ad configuration a publisher gives its banner.
 */
public class GarvevoAdConfiguration extends BaseAdConfiguration {

	private String appName;
	private String alias;
	private String domain;
	/**
	 * Both ids stay 0 until set.
	 */
	private int networkId;
	private int subnetworkId;
	private boolean imageBannerResize;

	public GarvevoAdConfiguration(String appName) {
		this.appName = appName;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	/**
	 * Off unless enabled, since the field defaults to false.
	 */
	public void enableImageBannerResize(boolean imageBannerResize) {
		this.imageBannerResize = imageBannerResize;
	}
}
