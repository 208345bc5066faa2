/*
 * Renames config properties: Checkbox "selected" becomes "value", Fieldset "legend" becomes
 * "label", and Panel "titel" becomes "label". Each type is found with its own search over the
 * root, and elements without an object config are skipped.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v132.streamlineProperties;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class FormPropertyRenameConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("13.2.2");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> checkboxElements = new JsonFormSearch(root).type("Checkbox").findElements();
    checkboxElements.stream().forEach(e -> renameConfigProperty(e, "selected", "value"));
    
    List<JsonNode> fieldsetElements = new JsonFormSearch(root).type("Fieldset").findElements();
    fieldsetElements.stream().forEach(e -> renameConfigProperty(e, "legend", "label"));
    
    List<JsonNode> panelElements = new JsonFormSearch(root).type("Panel").findElements();
    panelElements.stream().forEach(e -> renameConfigProperty(e, "titel", "label"));
    
  }
  
  /**
   * For example, {"legend":"A"} becomes {"label":"A"}. A missing old property leaves the config
   * unchanged. If the new name already exists, its value is overwritten by the old one.
   */
  private void renameConfigProperty(JsonNode element, String oldName, String newName) {
    if (element.get("config") instanceof ObjectNode cfg) {
      JsonNode selected = cfg.get(oldName);
      if (selected == null) {
        return;
      }
      // Removing and then setting moves the property to the end of the object's field order.
      cfg.remove(oldName);
      cfg.set(newName, selected);
    }
  }


}
