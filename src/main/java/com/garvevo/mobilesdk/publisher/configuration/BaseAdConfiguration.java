/*
 * A mutable holder that the concrete ad configurations extend. It does no validation: every setter
 * stores what it gets, including null, and the matching getter returns it unchanged. Settings for
 * more than one partner can be held at the same time, and nothing here picks between them.
 */
package com.garvevo.mobilesdk.publisher.configuration;

import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;

/**
 * Settings shared by all ad configurations: the placement type and the publisher's settings for
 * each mediation partner (null when the publisher does not use that partner).
 */
public class BaseAdConfiguration {

    /**
     * Starts as INLINE, so a configuration that never calls setPlacementType is treated as a
     * banner.
     */
    private PlacementType placementType = PlacementType.INLINE;
    /**
     * Every partner setting, like this one, starts as null.
     */
    private AdmobConfiguration admobConfiguration;
    private GreystripeConfiguration greystripeConfiguration;
    private MillennialConfiguration millennialConfiguration;
    private RubiconConfiguration rubiconConfiguration;
    private VdopiaConfiguration vdopiaConfiguration;

    public PlacementType getPlacementType() {
        return placementType;
    }

    /**
     * A null passed here is stored and replaces the INLINE default.
     */
    public void setPlacementType(PlacementType placementType) {
        this.placementType = placementType;
    }

    public AdmobConfiguration getAdmobConfiguration() {
        return admobConfiguration;
    }

    /**
     * Passing null clears an earlier setting, which again marks the partner as unused.
     */
    public void setAdmobConfiguration(AdmobConfiguration admobConfiguration) {
        this.admobConfiguration = admobConfiguration;
    }

    public GreystripeConfiguration getGreystripeConfiguration() {
        return greystripeConfiguration;
    }

    public void setGreystripeConfiguration(GreystripeConfiguration greystripeConfiguration) {
        this.greystripeConfiguration = greystripeConfiguration;
    }

    public MillennialConfiguration getMillennialConfiguration() {
        return millennialConfiguration;
    }

    public void setMillennialConfiguration(MillennialConfiguration millennialConfiguration) {
        this.millennialConfiguration = millennialConfiguration;
    }

    public RubiconConfiguration getRubiconConfiguration() {
        return rubiconConfiguration;
    }

    public void setRubiconConfiguration(RubiconConfiguration rubiconConfiguration) {
        this.rubiconConfiguration = rubiconConfiguration;
    }

    public VdopiaConfiguration getVdopiaConfiguration() {
        return vdopiaConfiguration;
    }

    public void setVdopiaConfiguration(VdopiaConfiguration vdopiaConfiguration) {
        this.vdopiaConfiguration = vdopiaConfiguration;
    }
}
