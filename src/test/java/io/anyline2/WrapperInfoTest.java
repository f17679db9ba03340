/*
 * Checks that WrapperInfo.toJSONObject writes exactly two keys: the wrapper type as a lower-case
 * name, and the plugin version.
 */
package io.anyline2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrapperInfoTest {
    @Test
    public void toJSONObjectNamesTheWrapperAndItsVersion() throws Exception {
        JSONObject json = new WrapperInfo(WrapperInfo.WrapperType.Flutter, "2.1.0").toJSONObject();
        assertEquals("flutter", json.getString("name"));
        assertEquals("2.1.0", json.getString("pluginVersion"));
        // A length of 2 rules out any further keys.
        assertEquals(2, json.length());
    }
}
