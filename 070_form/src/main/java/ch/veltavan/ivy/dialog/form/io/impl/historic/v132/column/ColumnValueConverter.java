/*
 * Migrates form JSON for data table columns. Each element the search returns for type DataTable
 * has the array under config.components walked, and each column with an object config gets two
 * in-place edits: its text value is wrapped in a currentRow expression, and row references inside
 * its Button children's action and confirmMessage are renamed to currentRow. Nothing is returned;
 * the tree passed in is mutated.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.column;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class ColumnValueConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("13.2.1");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).type("DataTable").findElements();
    elements.stream().forEach(this::convertTable);
  }

  private void convertTable(JsonNode table) {
    // A missing config, a missing components entry or one that is not an array all leave the
    // Optional empty, so that table is skipped.
    var columns = Optional.ofNullable(table.get("config"))
        .map(c -> c.get("components"))
        .filter(ArrayNode.class::isInstance);
    if (columns.isPresent()) {
      columns.get().elements().forEachRemaining(this::convertColumn);
    }
  }

  private void convertColumn(JsonNode column) {
    if (column.get("config") instanceof ObjectNode cfg) {
      wrapColumnValue(cfg);
      replaceRowReferencesInButtons(cfg);
    }
  }

  private void wrapColumnValue(ObjectNode cfg) {
    JsonNode valueNode = cfg.get("value");
    // Absent values and non-text values such as numbers or objects are left as they are; unlike
    // the combobox converter, nothing is added here.
    if (valueNode == null || !valueNode.isTextual()) {
      return;
    }
    String original = valueNode.asText();
    // An empty value becomes "#{currentRow}"; "name" becomes "#{currentRow.name}".
    if (original.isEmpty()) {
      cfg.put("value", "#{currentRow}");
    } else {
      cfg.put("value", "#{currentRow." + original + "}");
    }
  }

  private void replaceRowReferencesInButtons(ObjectNode cfg) {
    JsonNode components = cfg.get("components");
    if (!(components instanceof ArrayNode compArray)) {
      return;
    }
    compArray.forEach(comp -> {
      if (!(comp instanceof ObjectNode compObj)) {
        return;
      }
      // Components without a type, or with any type other than Button, are not touched.
      if (compObj.get("type") == null || !"Button".equals(compObj.get("type").asText())) {
        return;
      }
      if (compObj.get("config") instanceof ObjectNode buttonCfg) {
        replaceRowWithCurrentRow(buttonCfg, "action");
        replaceRowWithCurrentRow(buttonCfg, "confirmMessage");
      }
    });
  }

  private void replaceRowWithCurrentRow(ObjectNode node, String property) {
    JsonNode valNode = node.get(property);
    if (valNode != null && valNode.isTextual()) {
      String value = valNode.asText();
      // This is a plain text replace of every occurrence, so "#{row.delete()}" becomes
      // "#{currentRow.delete()}".
      if (value.contains("#{row")) {
        String updated = value.replace("#{row", "#{currentRow");
        node.put(property, updated);
      }
    }
  }
}
