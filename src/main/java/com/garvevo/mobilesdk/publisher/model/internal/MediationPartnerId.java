package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * The mediation partners, each with the name its reports carry and whether a previous ad of the
 * same partner may be kept instead of building a new view (the partners whose views load their
 * next ad themselves or on refresh).
 */
public enum MediationPartnerId {
    /**
     * The second argument is keepEnabled. True lets a previous ad of the same partner be kept;
     * false means a new view is built.
     */
    ADMOB("Admob", true), GREYSTRIPE("Greystripe", false), MILLENNIAL("Millennial", true), RUBICON("Rubicon",
            true), VDOPIA("Vdopia", false);

    private final String partnerName;
    private final boolean keepEnabled;

    MediationPartnerId(String partnerName, boolean keepEnabled) {
        this.partnerName = partnerName;
        this.keepEnabled = keepEnabled;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public boolean isKeepEnabled() {
        return keepEnabled;
    }
}
