/*
 * A whole-pixel point; x and y stay writable so a point can be filled in after it is made.
 */
package io.anyline2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ALPoint extends ALGeometry {

    public int x;
    public int y;

    public ALPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads {"x": .., "y": ..}.
     */
    public ALPoint(JSONObject json) throws JSONException {
        this(json.getInt("x"), json.getInt("y"));
    }
}
