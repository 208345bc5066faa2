/*
 * Rewrites the itemLabel and itemValue of each Combobox config into item expressions. Unlike the
 * column converter, it also sets a missing field to "#{item}".
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.combobox;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class ComboboxConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("13.2.1");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> elements = new JsonFormSearch(root).type("Combobox").findElements();
    elements.stream().forEach(this::convertCombobox);
  }

  /**
   * Elements without an object config are skipped.
   */
  private void convertCombobox(JsonNode combobox) {
    if (combobox.get("config") instanceof ObjectNode cfg) {
      wrapCombobox(cfg,"itemLabel");
      wrapCombobox(cfg,"itemValue");
	}
  }

  private void wrapCombobox(ObjectNode cfg, String field) {
	JsonNode valueNode = cfg.get(field);
	if (valueNode == null) {
	  cfg.put(field, "#{item}");
	  return;
	}
	// The value is taken as text without a type check, so a text "label" becomes "#{item.label}"
	// and an empty string becomes "#{item}".
	String original = valueNode.asText();
	if (original.isEmpty()) {
      cfg.put(field, "#{item}");
	} else {
      cfg.put(field, "#{item." + original + "}");
	}
  }

}
