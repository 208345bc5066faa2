/*
 * For each DataTable component, marks every object in its config.components array as type
 * "DataTableColumn". Columns then get their config moved behind the type field, so the written
 * JSON lists type first.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v120.column;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class ColumnTypeConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.2");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).type("DataTable").findElements();
    elements.stream().forEach(this::convertTable);
  }

  private void convertTable(JsonNode table) {
    // A missing config, missing components or a non-array value leaves the table unchanged.
    var columns = Optional.ofNullable(table.get("config"))
      .map(c -> c.get("components"))
      .filter(ArrayNode.class::isInstance);

    if (columns.isPresent()) {
      columns.get().elements().forEachRemaining(this::convertColumn);
    }
  }

  private void convertColumn(JsonNode column) {
    // Array entries that are not objects are skipped.
    if (column instanceof ObjectNode obj) {
      // Replacing an existing type keeps its place, but a missing one is appended at the end; e.g.
      // {config} becomes {config, type} until config is removed and re-added, giving {type,
      // config}.
      obj.put("type", "DataTableColumn");
      // re-insert config so that it follows the type field
      JsonNode config = obj.remove("config");
      if (config != null) {
        obj.set("config", config);
      }
    }
  }

}
