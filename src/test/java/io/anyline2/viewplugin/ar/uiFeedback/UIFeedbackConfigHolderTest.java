/*
 * Checks how UIFeedbackConfigHolder.fromJson resolves the presets a config names. An unknown
 * preset, a preset that includes itself and a preset missing a required attribute each give an
 * Error result whose reporter JSON contains a message. A valid nested preset gives a Success,
 * whose element list merges the preset's own elements with those of its nested presets. Custom
 * presets go into the shared singleton map only for one test and are removed in finally, so later
 * tests do not see them. ContextProvider is set to the application before fromJson runs.
 */
package io.anyline2.viewplugin.ar.uiFeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.anyline2.di.config.JsonPojoProviderImpl;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.di.uifeedback.UIFeedbackConfigPresetListProviderImpl;
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIFeedbackConfigHolderTest {

    @Test
    public void unknownCircularOrIncompletePresetsGiveAnError() throws Exception {
        ContextProvider.setInstance(RuntimeEnvironment.getApplication());
        assertError("nope", "Preset definition nope not found.");
        // hint_above_cutout is a preset provided outside this test that requires a text attribute;
        // naming it without attributes must fail.
        assertError("hint_above_cutout", "Preset attribute text not present for preset hint_above_cutout.");

        Map<String, UIFeedbackPresetDefinitionConfig> presets =
                UIFeedbackConfigPresetListProviderImpl.INSTANCE.provideUIFeedbackConfigCustomPresetMap();
        // The preset "loop" lists itself as a nested preset, so resolving it must report a
        // circular reference instead of expanding forever.
        presets.put("loop", JsonPojoProviderImpl.getMoshi().adapter(UIFeedbackPresetDefinitionConfig.class).fromJson(
                "{\"presetId\":\"loop\",\"name\":\"loop\",\"type\":\"PRESET\",\"presetContent\":"
                        + "{\"presets\":[{\"presetName\":\"loop\"}],\"elements\":[]}}"));
        try {
            assertError("loop", "Circular reference found in loop preset definition while used with loop preset definition.");
        } finally {
            // The map is a shared singleton, so the entry is removed even when the assertion
            // fails.
            presets.remove("loop");
        }
    }

    @Test
    public void aPresetsOwnElementsComeOnceBesideItsNestedPresetsAndScalarArraysPass() throws Exception {
        ContextProvider.setInstance(RuntimeEnvironment.getApplication());
        Map<String, UIFeedbackPresetDefinitionConfig> presets =
                UIFeedbackConfigPresetListProviderImpl.INSTANCE.provideUIFeedbackConfigCustomPresetMap();
        presets.put("combo", JsonPojoProviderImpl.getMoshi().adapter(UIFeedbackPresetDefinitionConfig.class).fromJson(
                "{\"presetId\":\"combo\",\"name\":\"combo\",\"type\":\"PRESET\",\"presetContent\":{\"presets\":"
                        + "[{\"presetName\":\"hint_above_cutout\",\"presetAttributes\":[{\"attributeName\":\"text\",\"attributeValue\":\"Hi\"}]}],"
                        + "\"elements\":[{\"id\":\"own\",\"viewType\":\"TEXT\"}]}}"));
        try {
            UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult result = UIFeedbackConfigHolder.fromJson(
                    new JSONObject("{\"presets\":[{\"presetName\":\"combo\"}],\"tags\":[\"a\",1]}"));
            // 2 elements: combo's own "own" element counted once, plus the one element its nested
            // hint preset contributes.
            assertEquals(2, ((UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success) result)
                    .getUiFeedbackConfigHolder().getElementList().size());
        } finally {
            presets.remove("combo");
        }
    }

    private static void assertError(String presetName, String message) throws Exception {
        UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult result = UIFeedbackConfigHolder.fromJson(
                new JSONObject("{\"presets\":[{\"presetName\":\"" + presetName + "\"}]}"));
        assertTrue(result instanceof UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Error);
        // The reporter JSON serves as the failure message, so a mismatch shows every reported
        // message.
        assertTrue(result.getReporter().toJson().toString(), result.getReporter().toJson().toString().contains(message));
    }
}
