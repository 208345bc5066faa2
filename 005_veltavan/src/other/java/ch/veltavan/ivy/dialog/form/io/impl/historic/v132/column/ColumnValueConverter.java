/*
 * For every DataTable element, rewrites each column's config so that its value, and the action and
 * confirmMessage of its Button children, refer to currentRow. It runs under version 13.2.1.
 * convertTable finds the column array under config.components. convertColumn skips columns without
 * an object config and then applies wrapColumnValue and replaceRowReferencesInButtons in turn.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.column;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;
import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

public class ColumnValueConverter implements JsonConverter {
    @Override
    public JsonVersion version() {
        return new JsonVersion("13.2.1");
    }

    @Override
    public void convert(JsonNode root) {
        List<JsonNode> elements = new JsonFormSearch(root).type("DataTable").findElements();
        elements.forEach(this::convertTable);
    }

    private void convertTable(JsonNode table) {
        Optional<ArrayNode> columns = Optional.ofNullable(table.get("config"))
                .map(c -> c.get("components"))
                .filter(ArrayNode.class::isInstance)
                .map(ArrayNode.class::cast);

        if (columns.isPresent()) {
            columns.get().elements().forEach(this::convertColumn);
        }
    }

    private void convertColumn(JsonNode column) {
        JsonNode configNode = column.get("config");
        if (!(configNode instanceof ObjectNode)) return;
        var cfg = (ObjectNode) configNode;
        wrapColumnValue(cfg);
        replaceRowReferencesInButtons(cfg);
    }

    private void wrapColumnValue(ObjectNode cfg) {
        JsonNode valueNode = cfg.get("value");
        // A missing or non-string value is left as it is.
        if (valueNode == null || !valueNode.isString()) return;
        String original = valueNode.asString();
        // An empty value refers to the whole row, "#{currentRow}". A path such as "name" becomes
        // "#{currentRow.name}".
        if (original.isEmpty()) {
            cfg.put("value", "#{currentRow}");
        } else {
            cfg.put("value", "#{currentRow." + original + "}");
        }
    }

    /**
     * Replace `#{row...` references with `#{currentRow...` inside button config actions.
     */
    private void replaceRowReferencesInButtons(ObjectNode cfg) {
        JsonNode components = cfg.get("components");
        // Columns without a components array have no buttons to rewrite.
        if (!(components instanceof ArrayNode)) return;
        ArrayNode compArray = (ArrayNode) components;
        compArray.forEach(comp -> {
            if (!(comp instanceof ObjectNode)) return;
            var compObj = (ObjectNode) comp;
            // Only object components whose type is exactly "Button" are changed. Everything else
            // in the array is skipped.
            if (compObj.get("type") == null || !"Button".equals(compObj.get("type").asString())) return;
            JsonNode configNode = compObj.get("config");
            if (!(configNode instanceof ObjectNode)) return;
            var buttonCfg = (ObjectNode) configNode;
            replaceRowWithCurrentRow(buttonCfg, "action");
            replaceRowWithCurrentRow(buttonCfg, "confirmMessage");
        });
    }

    private void replaceRowWithCurrentRow(ObjectNode cfg, String fieldName) {
        JsonNode fieldNode = cfg.get(fieldName);
        // Fields that are absent or not strings are skipped.
        if (fieldNode == null || !fieldNode.isString()) return;
        String value = fieldNode.asString();
        // Every occurrence is replaced as plain text, so "#{row.id}" becomes "#{currentRow.id}".
        // Text without "#{row" keeps its node unchanged.
        if (value.contains("#{row")) {
            String replaced = value.replace("#{row", "#{currentRow");
            cfg.put(fieldName, replaced);
        }
    }
}
