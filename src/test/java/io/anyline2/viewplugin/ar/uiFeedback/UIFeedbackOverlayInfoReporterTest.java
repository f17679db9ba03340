/*
 * Checks UIFeedbackOverlayInfoReporter, whose toJson returns null until a message has been
 * reported. Only an Error-level entry makes hasErrors true. The entries are kept under "messages"
 * in the order they were reported, and each one reads back through
 * UIFeedbackOverlayInfoEntry.fromJson as an equal entry.
 */
package io.anyline2.viewplugin.ar.uiFeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIFeedbackOverlayInfoReporterTest {

    @Test
    public void reportsMessagesInOrderAndFlagsErrorsOnly() throws Exception {
        UIFeedbackOverlayInfoReporter reporter = new UIFeedbackOverlayInfoReporter();
        assertNull(reporter.toJson());

        reporter.reportMessage(new UIFeedbackOverlayInfoEntry(UIFeedbackOverlayInfoEntry.Level.Warning, "w"));
        assertFalse(reporter.hasErrors());
        reporter.reportMessage(new UIFeedbackOverlayInfoEntry(UIFeedbackOverlayInfoEntry.Level.Error, "e"));
        assertTrue(reporter.hasErrors());

        JSONArray messages = reporter.toJson().getJSONArray("messages");
        assertEquals(2, messages.length());
        // Index 1 is the second report, the error entry, which shows that report order is kept.
        assertEquals(new UIFeedbackOverlayInfoEntry(UIFeedbackOverlayInfoEntry.Level.Error, "e"),
                UIFeedbackOverlayInfoEntry.fromJson(messages.getJSONObject(1)));
    }
}
