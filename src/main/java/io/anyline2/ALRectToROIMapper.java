/*
 * Turns the SDK's ALRect into the core's region of interest; null stays null.
 */
package io.anyline2;

import io.anyline2.core.ROI;
import io.anyline2.model.ALRect;

public final class ALRectToROIMapper implements Mapper<ALRect, ROI> {

    private static final ALRectToROIMapper instance = new ALRectToROIMapper();

    private ALRectToROIMapper() {
    }

    public static ALRectToROIMapper getInstance() {
        return instance;
    }

    @Override
    public ROI map(ALRect value) {
        if (value == null) {
            return null;
        }
        return new ROI(value.x, value.y, value.width, value.height);
    }
}
