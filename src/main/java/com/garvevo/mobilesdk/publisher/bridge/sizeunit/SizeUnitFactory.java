package com.garvevo.mobilesdk.publisher.bridge.sizeunit;

import android.content.res.Resources;

import com.garvevo.mobilesdk.publisher.view.internal.SizeFormatter;

/**
 * Creates size units converted at the display density.
 */
public class SizeUnitFactory {

    private static final SizeUnitFactory INSTANCE = new SizeUnitFactory();

    private SizeUnitFactory() {
    }

    public static SizeUnitFactory getInstance() {
        return INSTANCE;
    }

    public SizeUnit getNewSizeUnit(int value, SizeUnitType type) {
        // Read on each call, so a changed display configuration is taken into account.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Each unit gets its own formatter fixed to this density, so the unit keeps converting
        // with it later.
        return new SizeUnit(value, type, new SizeFormatter(density));
    }
}
