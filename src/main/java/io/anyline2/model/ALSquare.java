/*
 * A quadrilateral given by its four corners: top-left, top-right, bottom-left and bottom-right.
 */
package io.anyline2.model;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ALSquare extends ALGeometry {

    public ALPoint tl;
    public ALPoint tr;
    public ALPoint bl;
    public ALPoint br;

    public ALSquare(ALPoint tl, ALPoint tr, ALPoint bl, ALPoint br) {
        this.tl = tl;
        this.tr = tr;
        this.bl = bl;
        this.br = br;
    }

    /**
     * Reads {"tl": {x, y}, "tr": {x, y}, "bl": {x, y}, "br": {x, y}}.
     */
    public ALSquare(JSONObject json) throws JSONException {
        this(new ALPoint(json.getJSONObject("tl")), new ALPoint(json.getJSONObject("tr")),
                new ALPoint(json.getJSONObject("bl")), new ALPoint(json.getJSONObject("br")));
    }

    public ALSquare(ALRect rect) {
        this(new ALPoint(rect.x, rect.y), new ALPoint(rect.x + rect.width, rect.y),
                new ALPoint(rect.x, rect.y + rect.height), new ALPoint(rect.x + rect.width, rect.y + rect.height));
    }

    /**
     * The corners in outline order, clockwise from the top-left one.
     */
    public List<ALPoint> getPoints() {
        return Arrays.asList(tl, tr, br, bl);
    }
}
