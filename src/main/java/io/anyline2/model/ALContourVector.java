/*
 * The contour rectangles of the core's contour feedback, for example one per character found.
 */
package io.anyline2.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ALContourVector extends ALGeometry {

    public List<ALRect> rects = new ArrayList<>();

    /**
     * Each entry is a rectangle object as ALRect reads it.
     */
    public ALContourVector(JSONArray contours) throws JSONException {
        for (int i = 0; i < contours.length(); i++) {
            rects.add(new ALRect(contours.getJSONObject(i)));
        }
    }
}
