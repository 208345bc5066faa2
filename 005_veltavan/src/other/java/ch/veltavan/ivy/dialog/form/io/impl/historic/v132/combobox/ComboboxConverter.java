/*
 * Turns the itemLabel and itemValue of every Combobox element's config into expressions on the
 * item variable, under version 13.2.1. Elements whose config is not an object are skipped.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.combobox;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class ComboboxConverter  implements JsonConverter{
  @Override
  public JsonVersion version() {
    return new JsonVersion("13.2.1");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).type("Combobox").findElements();
    elements.forEach(this::convertCombobox);
  }

  private void convertCombobox(JsonNode combobox) {
    var configNode = combobox.get("config");
    if (!(configNode instanceof ObjectNode)) return;
    var cfg = (ObjectNode) configNode;

    wrapCombobox(cfg,"itemLabel");
    wrapCombobox(cfg,"itemValue");
  }

    private void wrapCombobox(ObjectNode cfg, String field) {
        var valueNode = cfg.get(field);

        // A missing field is not skipped. It is added with the value "#{item}".
        if (valueNode == null) {
            cfg.put(field, "#{item}");
            return;
        }

        var original = valueNode.asString();
        if (original.isEmpty()) {
            cfg.put(field, "#{item}");
            return;
         }

        // Any other value is wrapped as a property path, so "name" becomes "#{item.name}".
        cfg.put(field, "#{item." + original + "}");
    }
}
