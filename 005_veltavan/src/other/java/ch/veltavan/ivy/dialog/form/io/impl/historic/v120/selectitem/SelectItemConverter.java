/*
 * Rewrites the dynamicItemsLabel and dynamicItemsValue strings in the config of every Select and
 * Radio element as expressions on the item variable, under version 12.0.6. convert gathers both
 * element lists, wrapDynamicExpressions picks out the two fields, and wrapIfNeeded decides how
 * each field changes.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v120.selectitem;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class SelectItemConverter implements JsonConverter {
    private static final String VAR_NAME = "item";

    @Override
    public JsonVersion version() {
        return new JsonVersion("12.0.6");
    }

    @Override
    public void convert(JsonNode root) {
        List<JsonNode> selectElements = new JsonFormSearch(root).type("Select").findElements();
        List<JsonNode> radioElements = new JsonFormSearch(root).type("Radio").findElements();
        List<JsonNode> allElements = Stream.concat(selectElements.stream(), radioElements.stream()).collect(Collectors.toList());
        allElements.forEach(this::wrapDynamicExpressions);
    }

    private void wrapDynamicExpressions(JsonNode node) {
        JsonNode configNode = node.get("config");
        // Elements whose config is missing or not an object are skipped.
        if (!(configNode instanceof ObjectNode)) return;

        var cfg = (ObjectNode) configNode;
        wrapIfNeeded(cfg, "dynamicItemsLabel");
        wrapIfNeeded(cfg, "dynamicItemsValue");
    }

    private void wrapIfNeeded(ObjectNode cfg, String field) {
        JsonNode valueNode = cfg.get(field);
        // Fields that are missing or not strings are left untouched.
        if (valueNode == null || !valueNode.isString()) return;

        String original = valueNode.asString();
        // An empty string becomes the bare variable, "#{item}".
        if (original.isEmpty()) {
            cfg.put(field, wrap(VAR_NAME));
            return;
        }

        // Replace #{variable with #{item
        String cleaned = original.replace("#{variable", "#{" + VAR_NAME);
        // If a replacement happened, the text was already an expression and is stored as replaced,
        // so "#{variable.name}" becomes "#{item.name}".
        if (!cleaned.equals(original)) {
            cfg.put(field, cleaned);
            return;
        }
        // Text with no "#{variable" is treated as a property path, so "name" becomes
        // "#{item.name}".
        cfg.put(field, wrap(VAR_NAME + "." + cleaned));
    }

    private static String wrap(String value) {
        return "#{" + value + "}";
    }
}
