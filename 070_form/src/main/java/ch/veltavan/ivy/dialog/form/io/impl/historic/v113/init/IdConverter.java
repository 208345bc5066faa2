/*
 * For every component in the form, removes "id" and sets "cid" to its lowercased type followed by
 * its 1-based position among all components in visit order. For example, the third component
 * visited, of type "Button", gets "button3".
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v113.init;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class IdConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.1");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).findElements();

    for (int i = 0; i < elements.size(); i++) {
      // Assumes each component is a JSON object; other nodes throw ClassCastException.
      ObjectNode obj = (ObjectNode) elements.get(i);
      obj.remove("id");
      // Each component needs a "type" field, since get returns null without it and asText would
      // then throw.
      String type = obj.get("type").asText().toLowerCase();
      obj.put("cid", type+(i+1));
    }
  }
}
