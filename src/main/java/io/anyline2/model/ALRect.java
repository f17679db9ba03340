/*
 * An axis-aligned rectangle: top-left corner x, y and its width and height, in whole pixels.
 */
package io.anyline2.model;

import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

public class ALRect extends ALGeometry {

    public int x;
    public int y;
    public int width;
    public int height;

    public ALRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads {"x": .., "y": .., "width": .., "height": ..}.
     */
    public ALRect(JSONObject json) throws JSONException {
        this(json.getInt("x"), json.getInt("y"), json.getInt("width"), json.getInt("height"));
    }

    /**
     * Float edges are truncated to whole pixels.
     */
    public ALRect(RectF rect) {
        this((int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }
}
