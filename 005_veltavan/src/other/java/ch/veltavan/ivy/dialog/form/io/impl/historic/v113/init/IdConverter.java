/*
 * Drops the "id" field from every element that JsonFormSearch finds and gives each a "cid" made
 * from its lowercased type and its position in that list, under version 12.0.1.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v113.init;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class IdConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.1");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).findElements();
    for (int i = 0; i < elements.size(); i++) {
      var obj = (ObjectNode) elements.get(i);
      obj.remove("id");
      var type = obj.get("type").asString().toLowerCase();
      // The index is 1-based and counts all types together, so a "Button" at list index 2 gets cid
      // "button3".
      obj.put("cid", type + (i + 1));
    }
  }
}
