/*
 * Builds a tire result from thirteen positional fields, some set, some null and one empty. It then
 * checks the exact pretty-printed JSON of two fields, the null of another and the string form.
 */
package io.anyline.plugin.tire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TireScanDetailedResultTest {

    @Test
    public void toJsonWritesEveryFieldWhileToStringGivesTheCode() {
        ResultField empty = ResultField.Companion.getEmptyResultField();
        TireScanDetailedResult result = new TireScanDetailedResult(
                new ResultField("205/55R16", 90), null, null, null,
                new ResultField("205", 95), new ResultField("55", 93), new ResultField("R", 99),
                new ResultField("16", 97), null, new ResultField("91", 80), empty, null, null);

        String json = result.toJson();
        // Matched as an exact string, so the newlines and the four-space indent per nesting level
        // are part of what is tested.
        assertTrue(json.contains("\"width\": {\n        \"text\": \"205\",\n        \"confidence\": 95\n    }"));
        assertTrue(json.contains("\"speedRating\": {\n        \"text\": \"\",\n        \"confidence\": -1\n    }"));
        assertTrue(json.contains("\"winter\": null"));
        // The string form is the text of the first constructor argument alone.
        assertEquals("205/55R16", result.toString());
    }
}
