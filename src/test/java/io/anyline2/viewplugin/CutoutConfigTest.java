/*
 * Checks that a cutout config parsed from JSON normalises the values it reads, keeps defaults for
 * keys left out and rejects unknown enum names.
 */
package io.anyline2.viewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutoutConfigTest {

    @Test
    public void readsJsonAndKeepsDefaultsForMissingKeys() throws Exception {
        // Values are given in loose forms: the '#' prefix is dropped from the colour, "80%" is
        // read as 80, and a ratio with only a width gives 3.
        CutoutConfig config = new CutoutConfig(new JSONObject(
                "{\"alignment\":\"top_half\",\"strokeColor\":\"#00FF00\",\"maxWidthPercent\":\"80%\","
                        + "\"maxHeightPercent\":60,\"outerAlpha\":50,\"offset\":{\"y\":20},"
                        + "\"ratioFromSize\":{\"width\":3}}"));

        assertEquals(CutoutConfig.CutoutAlignment.TopHalf, config.alignment);
        assertEquals(CutoutConfig.AnimationStyle.None, config.animation);
        assertEquals("00FF00", config.strokeColor);
        assertEquals(80, config.maxWidthPercent);
        assertEquals(60, config.maxHeightPercent);
        assertEquals(2, config.strokeWidth);
        assertEquals(0, config.offset.x);
        assertEquals(20, config.offset.y);
        assertEquals(3f, config.getRatio(), 0f);
        // An outerAlpha of 50 percent becomes 0x7F (127 of 255) in front of the black colour
        // 000000.
        assertEquals("7F000000", config.getOuterColorWithAlpha());
    }

    @Test
    public void rejectsUnknownAlignmentAndAnimation() {
        // Unknown names throw rather than falling back to a default.
        assertThrows(IllegalArgumentException.class,
                () -> new CutoutConfig(new JSONObject("{\"alignment\":\"Top\"}")));
        assertThrows(IllegalArgumentException.class,
                () -> new CutoutConfig(new JSONObject("{\"animation\":\"spin\"}")));
    }
}
