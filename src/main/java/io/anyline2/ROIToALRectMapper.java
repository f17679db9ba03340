/*
 * Turns the core's region of interest into the SDK's ALRect; null stays null.
 */
package io.anyline2;

import io.anyline2.core.ROI;
import io.anyline2.model.ALRect;

public final class ROIToALRectMapper implements Mapper<ROI, ALRect> {

    private static final ROIToALRectMapper instance = new ROIToALRectMapper();

    private ROIToALRectMapper() {
    }

    public static ROIToALRectMapper getInstance() {
        return instance;
    }

    @Override
    public ALRect map(ROI value) {
        if (value == null) {
            return null;
        }
        return new ALRect(value.getX(), value.getY(), value.getWidth(), value.getHeight());
    }
}
