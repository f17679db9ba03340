/*
 * Checks that toString of an AnylineOcrBaseConfig subclass writes the subclass's private instance
 * fields as a JSON object. Strings, lists, int arrays and maps keep their values, while a null
 * field, a static field and a public field are left out.
 */
package io.anyline.plugin.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnylineOcrBaseConfigTest {

    /**
     * The fields are never read by name here; they exist only for toString to pick up.
     */
    @SuppressWarnings("unused")
    static class SmallConfig extends AnylineOcrBaseConfig {
        private String scanMode = "AUTO";
        private List<String> models = Arrays.asList("a.ale", "b.ale");
        private int[] heights = {20, 40};
        private Map<String, Object> extra = Collections.singletonMap("k", 1);
        /**
         * Null, so the test can check that a field without a value gets no key.
         */
        private String unset = null;
        private static String constant = "skipped";
        public String visible = "skipped";
    }

    @Test
    public void toStringWritesPrivateFieldsAsJson() throws Exception {
        JSONObject json = new JSONObject(new SmallConfig().toString());

        assertEquals("AUTO", json.getString("scanMode"));
        // Index 1 checks that the list keeps its order as well as its values.
        assertEquals("b.ale", json.getJSONArray("models").getString(1));
        assertEquals(40, json.getJSONArray("heights").getInt(1));
        assertEquals(1, json.getJSONObject("extra").getInt("k"));
        // One assertion covers all three keys: any of them being present fails it.
        assertFalse(json.has("unset") || json.has("constant") || json.has("visible"));
    }
}
