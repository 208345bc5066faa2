/*
 * For every DataTable element, sets each column object in config.components to type
 * "DataTableColumn", under version 12.0.2. Tables without a config, or whose components is not an
 * array, are skipped.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v120.column;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;
import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

public class ColumnTypeConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.2");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).type("DataTable").findElements();
    elements.forEach(this::convertTable);
  }

  private void convertTable(JsonNode table) {
    var columns = Optional.ofNullable(table.get("config"))
        .map(c -> c.get("components"))
        .filter(ArrayNode.class::isInstance)
        .map(ArrayNode.class::cast);
    if (columns.isPresent()) {
      columns.get().elements().forEach(this::convertColumn);
    }
  }

  private void convertColumn(JsonNode column) {
    // Array entries that are not objects are left as they are.
    if (column instanceof ObjectNode obj) {
      obj.put("type", "DataTableColumn");
      // Removing and then setting config again moves it to the end of the object's
      // insertion-ordered fields, after type. If there is no config, nothing is added.
      var config = obj.remove("config");
      if (config != null) {
        obj.set("config", config);
      }
    }
  }
}
