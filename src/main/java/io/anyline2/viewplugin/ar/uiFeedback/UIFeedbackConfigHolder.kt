/*
 * Turns a UI feedback JSON configuration into a list of element configs, after expanding every
 * "presets" array into the content of named preset definitions. fromJson first runs resolvePresets
 * over the whole JSON tree, editing it in place. One reporter collects info and error messages
 * along the way, and a stack of preset entries tracks the current nesting chain so that circular
 * references can be caught. Expanded content is merged into the object that held the "presets"
 * array, and attribute placeholders of the form "$name" are replaced with the values the preset
 * entry supplies. Only if no error was reported are the resolved "elements" parsed with Moshi and
 * wrapped in a Success result.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.di.uifeedback.UIFeedbackConfigPresetListProviderImpl
import io.anyline2.viewplugin.ar.config.OverlayConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementTriggerConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetContentConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionAttributeConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the element configs parsed from the resolved "elements" array, in the order they appear
 * there after preset expansion; instances come from fromJson.
 */
class UIFeedbackConfigHolder(val elementList: List<UIFeedbackElementConfig>) {

    companion object {
        /**
         * Lets Java callers invoke fromJson on the class itself rather than through the Companion
         * instance.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): UIFeedbackConfigHolderResult {
            // A single reporter is shared by the whole recursive walk, so messages from every
            // nesting level end up in one place and in the order they were produced.
            val uiFeedbackOverlayInfoReporter = UIFeedbackOverlayInfoReporter()
            // The return value is not needed: for a JSONObject root, resolvePresets edits that
            // same object and returns it, so json itself now holds the expanded tree and no longer
            // has any "presets" keys it could resolve.
            resolvePresets(json, null, ArrayDeque<UIFeedbackPresetConfig>(), uiFeedbackOverlayInfoReporter)
            // Any error stops the build before elements are parsed, so a half-resolved tree is
            // never turned into element configs; the reporter is handed back so callers can show
            // what went wrong.
            if (uiFeedbackOverlayInfoReporter.hasErrors()) {
                return UIFeedbackConfigHolderResult.Error(uiFeedbackOverlayInfoReporter)
            }

            val elements = mutableListOf<UIFeedbackElementConfig>()
            // optJSONArray yields null when "elements" is missing or is not an array, and in that
            // case the holder is built with an empty list.
            val elementsJsonArray = json.optJSONArray("elements")
            elementsJsonArray?.let {
                for (elementIndex in 0 until it.length()) {
                    // Every entry must be a JSON object, because getJSONObject throws a
                    // JSONException for any other kind of value.
                    val elementJsonObject = it.getJSONObject(elementIndex)
                    val elementConfig =
                        JsonPojoProviderImpl.moshi.adapter(UIFeedbackElementConfig::class.java)
                            .fromJson(elementJsonObject.toString())
                    // Entries the adapter returns as null are dropped without any report.
                    elementConfig?.let { elements.add(it) }
                }
            }

            // The Success result carries the same reporter so that info messages, such as which
            // presets were discovered and merged, stay available to the caller.
            return UIFeedbackConfigHolderResult.Success(UIFeedbackConfigHolder(elements), uiFeedbackOverlayInfoReporter)
        }

        /**
         * Recursively replaces every "presets" array with the content of the referenced preset definitions,
         * reporting discovered presets, circular references and missing definitions or attributes.
         */
        private fun resolvePresets(
            jsonObjectOrArray: Any,
            parentPresetConfig: UIFeedbackPresetConfig?,
            usedPresetDefinitions: ArrayDeque<UIFeedbackPresetConfig>,
            uiFeedbackOverlayInfoReporter: UIFeedbackOverlayInfoReporter
        ): Any {
            // Objects are walked key by key. Nested objects are resolved and put back under the
            // same key, scalar values are left unchanged, and only array values reach the when
            // below, where "presets" is handled differently from all other arrays.
            if (jsonObjectOrArray is JSONObject) {
                for (key in jsonObjectOrArray.keys()) {
                    val value = jsonObjectOrArray.get(key)
                    if (value !is JSONArray) {
                        if (value is JSONObject) {
                            // Writing back to an existing key replaces its value without adding a
                            // key, so the walk over keys() continues over the same key set.
                            jsonObjectOrArray.put(
                                key,
                                resolvePresets(
                                    jsonObjectOrArray.get(key),
                                    parentPresetConfig,
                                    usedPresetDefinitions,
                                    uiFeedbackOverlayInfoReporter
                                )
                            )
                            continue
                        }

                        continue
                    }

                    when (key) {
                        "presets" -> {
                            // The definition map is looked up by presetName, and it is fetched
                            // once for each "presets" array met during the walk.
                            val presetDefinitionConfigMap =
                                UIFeedbackConfigPresetListProviderImpl.provideUIFeedbackConfigCustomPresetMap()

                            val presets =
                                jsonObjectOrArray.optJSONArray("presets")
                            // Each entry names one preset and supplies its attribute values.
                            // Entries are handled in array order, so content from later entries is
                            // merged after, and scalar keys overwrite, content from earlier ones.
                            presets?.let {
                                for (presetIndex in 0 until presets.length()) {
                                    val presetJsonObject =
                                        presets.getJSONObject(presetIndex)
                                    val presetConfig =
                                        JsonPojoProviderImpl.moshi.adapter(UIFeedbackPresetConfig::class.java)
                                            .fromJson(presetJsonObject.toString())

                                    // An entry that Moshi turns into null is skipped with no
                                    // message, and nothing is pushed onto or popped from the stack
                                    // for it.
                                    if (presetConfig != null) {
                                        // usedPresetDefinitions holds only the chain of presets
                                        // currently being expanded. For example, preset A whose
                                        // definition again lists A is flagged here as circular,
                                        // while the list [A, A] at one level is not, because the
                                        // first A is popped before the second is pushed. On a
                                        // match the entry is skipped before any push, so the
                                        // removeLast below is not reached for it.
                                        if (usedPresetDefinitions.any { it.presetName == presetConfig.presetName }) {
                                            uiFeedbackOverlayInfoReporter.reportMessage(
                                                UIFeedbackOverlayInfoEntry(
                                                    UIFeedbackOverlayInfoEntry.Level.Error,
                                                    "Circular reference found in ${presetConfig.presetName} preset definition${
                                                    if (parentPresetConfig != null) " while used with ${parentPresetConfig.presetName} preset definition" else ""
                                                    }."
                                                )
                                            )
                                            continue
                                        }

                                        // Pushed before any nested resolution, so every recursive
                                        // call made while this preset expands sees it on the
                                        // stack.
                                        usedPresetDefinitions.addLast(presetConfig)

                                        uiFeedbackOverlayInfoReporter.reportMessage(
                                            UIFeedbackOverlayInfoEntry(
                                                UIFeedbackOverlayInfoEntry.Level.Info,
                                                "Preset ${presetConfig.presetName} discovered${
                                            if (parentPresetConfig != null) " inside preset ${parentPresetConfig.presetName}" else ""
                                            }."
                                            )
                                        )

                                        // When no definition exists for the name, the elvis branch
                                        // reports an error and nothing is merged; the entry is
                                        // still popped afterwards.
                                        presetDefinitionConfigMap[presetConfig.presetName]?.let { presetDefinitionConfig ->
                                            // Attribute values referencing "$name" are taken from the parent preset
                                            if (parentPresetConfig != null) {
                                                // Only runs for presets nested inside another
                                                // preset. For each attribute the definition
                                                // declares, the matching value in this entry is
                                                // searched for, and a missing one is reported as an
                                                // error.
                                                presetDefinitionConfig.attributes.forEach { presetAttributeConfigDefinition ->
                                                    var attributeNameFound = false
                                                    presetConfig.presetAttributes.forEach { presetAttributeConfig ->
                                                        if (presetAttributeConfigDefinition.name == presetAttributeConfig.attributeName) {
                                                            attributeNameFound = true

                                                            parentPresetConfig.presetAttributes.forEach {
                                                                // Only an exact match is replaced. If the parent
                                                                // preset supplies color=red and this entry has
                                                                // attribute color with value "$color", the value
                                                                // becomes "red"; a value such as "$color2" or
                                                                // "x$color" is left as it is.
                                                                if (presetAttributeConfig.attributeValue == "$${it.attributeName}") {
                                                                    // This changes the parsed entry object itself, so
                                                                    // the substituted value is what later gets written
                                                                    // into this preset's content and what nested presets
                                                                    // see when this entry becomes their parent.
                                                                    presetAttributeConfig.attributeValue =
                                                                        it.attributeValue
                                                                }
                                                            }
                                                        }
                                                    }

                                                    if (!attributeNameFound) {
                                                        uiFeedbackOverlayInfoReporter.reportMessage(
                                                            UIFeedbackOverlayInfoEntry(
                                                                UIFeedbackOverlayInfoEntry.Level.Error,
                                                                "Preset attribute ${presetAttributeConfigDefinition.name} not present for preset ${presetDefinitionConfig.name}."
                                                            )
                                                        )
                                                    }
                                                }
                                            }

                                            // A definition whose content itself lists presets is
                                            // expanded first. The content's presets are serialized
                                            // to JSON, resolved with this entry as the parent, and
                                            // what they give is merged into the object that holds
                                            // the current "presets" array; the content's own parts
                                            // come from the branch below.
                                            if (!presetDefinitionConfig.presetContent.presets.isNullOrEmpty()) {
                                                val presetDefinitionContentConfig =
                                                    presetDefinitionConfig.presetContent
                                                val presetDefinitionContentJson =
                                                    JsonPojoProviderImpl.moshi.adapter(
                                                        UIFeedbackPresetContentConfig::class.java
                                                    ).toJson(presetDefinitionContentConfig)
                                                val presetDefinitionContentJsonObject =
                                                    presetDefinitionContentJson?.let { JSONObject().put("presets", JSONObject(it).get("presets")) }

                                                presetDefinitionContentJsonObject?.let {
                                                    presetDefinitionsJsonObject ->
                                                    resolvePresets(
                                                        presetDefinitionsJsonObject,
                                                        presetConfig,
                                                        usedPresetDefinitions,
                                                        uiFeedbackOverlayInfoReporter
                                                    )

                                                    // Array keys of the content are appended to arrays
                                                    // of the same name in the current object, and scalar
                                                    // keys overwrite existing values.
                                                    mergeInto(
                                                        presetDefinitionsJsonObject,
                                                        jsonObjectOrArray
                                                    )
                                                }
                                            }

                                            // The content to merge depends on the definition type.
                                            // Each branch serializes the matching part of the
                                            // definition content to a JSONObject and resolves any
                                            // nested presets inside it before the attribute values
                                            // are applied.
                                            val presetResultJsonObject = when (presetDefinitionConfig.type) {
                                                UIFeedbackPresetDefinitionConfig.Type.PRESET -> {
                                                    // Every element of a PRESET definition is serialized
                                                    // and resolved on its own, with this entry as the
                                                    // parent, and is then collected into a fresh array.
                                                    val elementJsonArray =
                                                        JSONArray()
                                                    val presetDefinitionContentConfig =
                                                        presetDefinitionConfig.presetContent
                                                    presetDefinitionContentConfig.elements.forEach { elementConfig ->
                                                        val elementJson =
                                                            JsonPojoProviderImpl.moshi.adapter(
                                                                UIFeedbackElementConfig::class.java
                                                            ).toJson(elementConfig)
                                                        val elementJsonObject = JSONObject(elementJson)
                                                        uiFeedbackOverlayInfoReporter.reportMessage(
                                                            UIFeedbackOverlayInfoEntry(
                                                                UIFeedbackOverlayInfoEntry.Level.Info,
                                                                "Merging ${elementConfig.id ?: ""} element content from preset ${presetDefinitionConfig.name}."
                                                            )
                                                        )

                                                        resolvePresets(
                                                            elementJsonObject,
                                                            presetConfig,
                                                            usedPresetDefinitions,
                                                            uiFeedbackOverlayInfoReporter
                                                        )

                                                        elementJsonArray.put(
                                                            elementJsonObject
                                                        )
                                                    }

                                                    // The elements are wrapped in an object under
                                                    // "elements", so the attribute pass below can walk
                                                    // them and the result can later be parsed as a
                                                    // UIFeedbackConfig.
                                                    JSONObject().apply {
                                                        put("elements", elementJsonArray)
                                                    }
                                                }

                                                // PRESET_ELEMENT supplies a single element, which
                                                // itself becomes the result object.
                                                UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT -> {
                                                    val presetDefinitionContentConfig =
                                                        presetDefinitionConfig.presetContent
                                                    val elementConfig =
                                                        presetDefinitionContentConfig.element
                                                    val elementJson =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            UIFeedbackElementConfig::class.java
                                                        ).toJson(elementConfig)
                                                    val elementJsonObject = JSONObject(elementJson)
                                                    // The element object is resolved in place with this
                                                    // entry as the parent, and that same object is then
                                                    // the result of this branch.
                                                    elementJsonObject.apply {
                                                        uiFeedbackOverlayInfoReporter.reportMessage(
                                                            UIFeedbackOverlayInfoEntry(
                                                                UIFeedbackOverlayInfoEntry.Level.Info,
                                                                "Merging element content from preset ${presetDefinitionConfig.name}."
                                                            )
                                                        )

                                                        resolvePresets(
                                                            elementJsonObject,
                                                            presetConfig,
                                                            usedPresetDefinitions,
                                                            uiFeedbackOverlayInfoReporter
                                                        )
                                                    }
                                                    elementJsonObject
                                                }

                                                // PRESET_ELEMENT_TRIGGER supplies one trigger
                                                // config, which is resolved in place and becomes the
                                                // result object.
                                                UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT_TRIGGER -> {
                                                    val presetDefinitionContentConfig =
                                                        presetDefinitionConfig.presetContent
                                                    val elementTriggerConfig =
                                                        presetDefinitionContentConfig.trigger
                                                    val elementTriggerJson =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            UIFeedbackElementTriggerConfig::class.java
                                                        ).toJson(elementTriggerConfig)
                                                    val elementTriggerJsonObject = JSONObject(elementTriggerJson)
                                                    elementTriggerJsonObject.apply {
                                                        uiFeedbackOverlayInfoReporter.reportMessage(
                                                            UIFeedbackOverlayInfoEntry(
                                                                UIFeedbackOverlayInfoEntry.Level.Info,
                                                                "Merging trigger content from preset ${presetDefinitionConfig.name}."
                                                            )
                                                        )

                                                        resolvePresets(
                                                            elementTriggerJsonObject,
                                                            presetConfig,
                                                            usedPresetDefinitions,
                                                            uiFeedbackOverlayInfoReporter
                                                        )
                                                    }
                                                    elementTriggerJsonObject
                                                }

                                                // PRESET_ELEMENT_OVERLAY supplies one overlay
                                                // config, which is resolved in place and becomes the
                                                // result object.
                                                UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT_OVERLAY -> {
                                                    val presetDefinitionContentConfig =
                                                        presetDefinitionConfig.presetContent
                                                    val overlayConfig =
                                                        presetDefinitionContentConfig.overlay
                                                    val overlayJson =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            OverlayConfig::class.java
                                                        ).toJson(overlayConfig)
                                                    val overlayJsonObject = JSONObject(overlayJson)
                                                    overlayJsonObject.apply {
                                                        uiFeedbackOverlayInfoReporter.reportMessage(
                                                            UIFeedbackOverlayInfoEntry(
                                                                UIFeedbackOverlayInfoEntry.Level.Info,
                                                                "Merging overlay content from preset ${presetDefinitionConfig.name}."
                                                            )
                                                        )

                                                        resolvePresets(
                                                            overlayJsonObject,
                                                            presetConfig,
                                                            usedPresetDefinitions,
                                                            uiFeedbackOverlayInfoReporter
                                                        )
                                                    }
                                                    overlayJsonObject
                                                }
                                            }

                                            // Every attribute the definition declares must have a
                                            // value in this entry. A missing one is reported as an
                                            // error, which later makes fromJson return Error, and
                                            // its placeholders stay unreplaced in the result.
                                            presetDefinitionConfig.attributes.forEach { presetAttributeConfigDefinition ->
                                                var attributeNameFound = false
                                                presetConfig.presetAttributes.forEach { presetAttributeConfig ->
                                                    if (presetAttributeConfigDefinition.name == presetAttributeConfig.attributeName) {
                                                        attributeNameFound = true

                                                        // Edits presetResultJsonObject in place. For
                                                        // example, a definition attribute named color with
                                                        // elementName "strokeColor", given the value "red",
                                                        // turns every "strokeColor": "$color" in the result
                                                        // into "strokeColor": "red".
                                                        applyAttributeValue(
                                                            presetResultJsonObject,
                                                            presetAttributeConfigDefinition,
                                                            presetAttributeConfig.attributeValue
                                                        )
                                                    }
                                                }

                                                if (!attributeNameFound) {
                                                    uiFeedbackOverlayInfoReporter.reportMessage(
                                                        UIFeedbackOverlayInfoEntry(
                                                            UIFeedbackOverlayInfoEntry.Level.Error,
                                                            "Preset attribute ${presetAttributeConfigDefinition.name} not present for preset ${presetDefinitionConfig.name}."
                                                        )
                                                    )
                                                }
                                            }

                                            // The result is parsed into its typed config and
                                            // serialized back. The JSON that gets merged therefore
                                            // has the shape the type's Moshi adapter produces, not
                                            // the raw result object.
                                            when (presetDefinitionConfig.type) {
                                                UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT_OVERLAY -> {
                                                    val overlayConfig =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            OverlayConfig::class.java
                                                        )
                                                            .fromJson(presetResultJsonObject.toString())
                                                    overlayConfig?.let {
                                                        val overlayResultJson =
                                                            JsonPojoProviderImpl.moshi.adapter(
                                                                OverlayConfig::class.java
                                                            )
                                                                .toJson(overlayConfig)
                                                        // The overlay's keys are merged into the object that
                                                        // held "presets": scalar keys overwrite existing
                                                        // values, and array values are appended to arrays of
                                                        // the same name.
                                                        mergeInto(
                                                            JSONObject(overlayResultJson), jsonObjectOrArray
                                                        )
                                                    }
                                                }

                                                UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT_TRIGGER -> {
                                                    val triggerConfig =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            UIFeedbackElementTriggerConfig::class.java
                                                        )
                                                            .fromJson(presetResultJsonObject.toString())
                                                    triggerConfig?.let {
                                                        val triggerResultJson =
                                                            JsonPojoProviderImpl.moshi.adapter(
                                                                UIFeedbackElementTriggerConfig::class.java
                                                            )
                                                                .toJson(triggerConfig)
                                                        // The trigger's keys are merged the same way: scalar
                                                        // keys overwrite existing values and arrays are
                                                        // appended.
                                                        mergeInto(
                                                            JSONObject(triggerResultJson), jsonObjectOrArray
                                                        )
                                                    }
                                                }

                                                UIFeedbackPresetDefinitionConfig.Type.PRESET_ELEMENT -> {
                                                    val elementConfig =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            UIFeedbackElementConfig::class.java
                                                        )
                                                            .fromJson(presetResultJsonObject.toString())
                                                    elementConfig?.let {
                                                        val elementResultJson =
                                                            JsonPojoProviderImpl.moshi.adapter(
                                                                UIFeedbackElementConfig::class.java
                                                            )
                                                                .toJson(elementConfig)
                                                        // The element's keys are merged the same way into
                                                        // the object that held "presets", so that object
                                                        // takes on the preset element's fields.
                                                        mergeInto(
                                                            JSONObject(elementResultJson), jsonObjectOrArray
                                                        )
                                                    }
                                                }

                                                // A PRESET result is parsed as a UIFeedbackConfig,
                                                // and each of its elements is serialized back into a
                                                // new array that is then added to the current
                                                // object's "elements".
                                                UIFeedbackPresetDefinitionConfig.Type.PRESET -> {
                                                    val uiFeedbackConfig =
                                                        JsonPojoProviderImpl.moshi.adapter(
                                                            UIFeedbackConfig::class.java
                                                        )
                                                            .fromJson(presetResultJsonObject.toString())
                                                    uiFeedbackConfig?.let {
                                                        val elementsResultJsonArray =
                                                            JSONArray()
                                                        uiFeedbackConfig.elements.forEach {
                                                            val elementsResultJson =
                                                                JsonPojoProviderImpl.moshi.adapter(
                                                                    UIFeedbackElementConfig::class.java
                                                                )
                                                                    .toJson(it)
                                                            elementsResultJsonArray.put(
                                                                JSONObject(
                                                                    elementsResultJson
                                                                )
                                                            )
                                                        }

                                                        val elements = jsonObjectOrArray.optJSONArray(
                                                            "elements"
                                                        )
                                                        // When "elements" is missing, the new array is
                                                        // stored as it is. Otherwise the preset elements are
                                                        // appended after the existing ones: for example, 2
                                                        // existing elements plus 3 from the preset give 5,
                                                        // with the preset's 3 last.
                                                        if (elements == null) {
                                                            jsonObjectOrArray.put(
                                                                "elements",
                                                                elementsResultJsonArray
                                                            )
                                                        } else {
                                                            for (elementIndex in 0 until elementsResultJsonArray.length()) {
                                                                elements.put(
                                                                    elementsResultJsonArray.getJSONObject(
                                                                        elementIndex
                                                                    )
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The lambda returns a non-null Unit, so the elvis
                                            // branch reporting "not found" runs only when the map
                                            // lookup itself gave null.
                                            Unit
                                        }
                                            ?: uiFeedbackOverlayInfoReporter.reportMessage(
                                                UIFeedbackOverlayInfoEntry(
                                                    UIFeedbackOverlayInfoEntry.Level.Error,
                                                    "Preset definition ${presetConfig.presetName} not found."
                                                )
                                            )

                                        // Popped once this entry and everything nested in it is
                                        // done, so sibling entries and later parts of the tree do
                                        // not see it as part of their chain.
                                        usedPresetDefinitions.removeLast()
                                    }
                                }

                                // Removed only after all entries are handled, so the walk that
                                // follows does not expand the same presets a second time.
                                jsonObjectOrArray.remove("presets")
                            }

                            // The merges above may have added keys to this object while its keys
                            // were being iterated. Returning a fresh walk of the same object ends
                            // that iteration and makes sure the merged-in values are visited too;
                            // parts already resolved no longer hold "presets" and are only walked
                            // through.
                            return resolvePresets(
                                jsonObjectOrArray,
                                parentPresetConfig,
                                usedPresetDefinitions,
                                uiFeedbackOverlayInfoReporter
                            )
                        }

                        else -> {
                            // Any other array is rebuilt from its string form, resolved entry by
                            // entry, and stored back under the same key, replacing the original
                            // array object.
                            jsonObjectOrArray.put(
                                key, resolvePresets(
                                    JSONArray(
                                        jsonObjectOrArray.get(key).toString()
                                    ),
                                    parentPresetConfig,
                                    usedPresetDefinitions,
                                    uiFeedbackOverlayInfoReporter
                                )
                            )
                        }
                    }
                }
            }

            // Arrays reach this point either directly or from the branch above. Numbers and
            // strings among the entries come back unchanged.
            if (jsonObjectOrArray is JSONArray) {
                for (elementIndex in 0 until jsonObjectOrArray.length()) {
                    val element = jsonObjectOrArray.get(elementIndex)
                    jsonObjectOrArray.put(
                        elementIndex,
                        resolvePresets(
                            element,
                            parentPresetConfig,
                            usedPresetDefinitions,
                            uiFeedbackOverlayInfoReporter
                        )
                    )
                }
            }

            // Always returns the same instance it was given, after editing it in place.
            return jsonObjectOrArray
        }

        /** Copies all entries of [source] into [destination], appending to arrays that already exist there. */
        private fun mergeInto(source: JSONObject, destination: JSONObject) {
            // Keys are copied in source order. Nested objects are put in whole, replacing any
            // value at that key, rather than being merged field by field. For example, source
            // {"id":"a","elements":[x]} merged into {"id":"b","elements":[y]} gives
            // {"id":"a","elements":[y,x]}.
            for (key in source.keys()) {
                when (source.get(key)) {
                    is JSONArray -> {
                        // optJSONArray is null when the destination has no such key or holds a
                        // non-array there; in both cases a new array is stored, replacing any
                        // non-array value.
                        val destinationArray = destination.optJSONArray(key)
                        destinationArray?.let {
                            val sourceArray = source.get(key) as JSONArray
                            for (valueIndex in 0 until sourceArray.length()) {
                                // Entries are appended one by one and must be JSON objects, since
                                // getJSONObject throws a JSONException for any other kind of
                                // entry.
                                it.put(sourceArray.getJSONObject(valueIndex))
                            }
                        } ?: run {
                            // A new array is built and filled with the same entry objects rather
                            // than storing the source array itself, so later appends to the
                            // destination do not grow the source array.
                            destination.put(key, JSONArray().apply {
                                val sourceArray = source.get(key) as JSONArray
                                for (valueIndex in 0 until sourceArray.length()) {
                                    put(sourceArray.getJSONObject(valueIndex))
                                }
                            })
                        }
                    }

                    else -> destination.put(key, source.get(key))
                }
            }
        }

        /** Recursively replaces "$name" placeholders of the attribute's element with the given value. */
        private fun applyAttributeValue(
            jsonObjectOrArray: Any,
            presetAttributeConfig: UIFeedbackPresetDefinitionAttributeConfig,
            presetAttributeValue: String
        ): Any {
            // Walks the tree the same way resolvePresets does: nested objects are processed and
            // put back under the same key, arrays are rebuilt and processed entry by entry, and
            // only scalar values are checked for a placeholder.
            if (jsonObjectOrArray is JSONObject) {
                for (key in jsonObjectOrArray.keys()) {
                    val value = jsonObjectOrArray.get(key)
                    if (value !is JSONArray) {
                        if (value is JSONObject) {
                            jsonObjectOrArray.put(
                                key,
                                applyAttributeValue(
                                    jsonObjectOrArray.get(key),
                                    presetAttributeConfig,
                                    presetAttributeValue
                                )
                            )
                            continue
                        }

                        // A value is replaced only when its key equals the attribute's elementName
                        // and its text is exactly "$" followed by the attribute name. A
                        // "strokeColor" key holding "$color" is replaced, while a "fillColor" key
                        // holding "$color" is left alone.
                        if (key == presetAttributeConfig.elementName &&
                            jsonObjectOrArray.optString(presetAttributeConfig.elementName) == "$${presetAttributeConfig.name}"
                        ) {
                            // The value is always written as a string, whatever type the
                            // attribute's target field has.
                            jsonObjectOrArray.put(
                                presetAttributeConfig.elementName,
                                presetAttributeValue
                            )
                        }

                        continue
                    }

                    // The array is rebuilt from its string form, its entries are processed, and it
                    // is stored back under the same key.
                    jsonObjectOrArray.put(
                        key, applyAttributeValue(
                            JSONArray(
                                jsonObjectOrArray.get(key).toString()
                            ),
                            presetAttributeConfig,
                            presetAttributeValue
                        )
                    )
                }
            }

            if (jsonObjectOrArray is JSONArray) {
                for (elementIndex in 0 until jsonObjectOrArray.length()) {
                    // Entries must be JSON objects, since getJSONObject throws a JSONException for
                    // any other kind of entry.
                    val element = jsonObjectOrArray.getJSONObject(elementIndex)
                    jsonObjectOrArray.put(
                        elementIndex,
                        applyAttributeValue(
                            element,
                            presetAttributeConfig,
                            presetAttributeValue
                        )
                    )
                }
            }

            // Always returns the same instance it was given; callers ignore the value and rely on
            // the in-place edit.
            return jsonObjectOrArray
        }

        /**
         * Both outcomes expose the reporter through the common reporter property, so callers can
         * read the messages without first checking which subtype they got.
         */
        sealed class UIFeedbackConfigHolderResult(val reporter: UIFeedbackOverlayInfoReporter) {
            /**
             * Returned only when the reporter holds errors after preset resolution, and before any
             * element is parsed.
             */
            data class Error(val errorReporter: UIFeedbackOverlayInfoReporter) : UIFeedbackConfigHolderResult(errorReporter)
            /**
             * Holds the parsed configuration together with the reporter, which may still contain
             * info messages from resolving the presets.
             */
            data class Success (
                val uiFeedbackConfigHolder: UIFeedbackConfigHolder,
                val infoReporter: UIFeedbackOverlayInfoReporter
            ) : UIFeedbackConfigHolderResult(infoReporter)
        }
    }
}
