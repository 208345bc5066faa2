/*
 * Rewrites the dynamic item label and value expressions of Select and Radio components so that
 * they refer to an "item" variable. Select components are handled before Radio ones, and each
 * field is changed only when its config is an object and the field holds text. Empty text, text
 * with "#{variable" and other text each take their own path in wrapIfNeeded.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v120.selectitem;

import ch.veltavan.ivy.dialog.form.io.impl.historic.JsonFormSearch;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SelectItemConverter implements JsonConverter {

  /**
   * Variable name put into each rewritten expression.
   */
  private static final String VAR_NAME = "item";

  @Override
  public JsonVersion version() {
    return new JsonVersion("12.0.6");
  }

  @Override
  public void convert(JsonNode root) {
    List<JsonNode> selectElements = new JsonFormSearch(root).type("Select").findElements();
    List<JsonNode> radioElements = new JsonFormSearch(root).type("Radio").findElements();
    List<JsonNode> allElements = Stream.concat(selectElements.stream(), radioElements.stream())
      .collect(Collectors.toList());
    allElements.stream().forEach(this::wrapDynamicExpressions);
  }

  private void wrapDynamicExpressions(JsonNode selectNode) {
    // Components whose config is missing or not an object are left unchanged.
    if (selectNode.get("config") instanceof ObjectNode cfg) {
      wrapIfNeeded(cfg, "dynamicItemsLabel");
      wrapIfNeeded(cfg, "dynamicItemsValue");
    }
  }

  private void wrapIfNeeded(ObjectNode cfg, String field) {
    JsonNode valueNode = cfg.get(field);
    // Missing or non-text fields are left unchanged.
    if (valueNode == null || !valueNode.isTextual()) {
      return;
    }
    String original = valueNode.asText();
    // An empty expression becomes "#{item}", the whole item.
    if (original.isEmpty()) {
      cfg.put(field, wrap(VAR_NAME));
      return;
    }
    // Renames "#{variable" references to "#{item" and keeps such an expression as it is. Other
    // text is prefixed with "item." and wrapped, so "name" becomes "#{item.name}".
    var cleaned = original.replace("#{variable", "#{"+VAR_NAME);
    // replace changes every occurrence; when one or more were replaced, the result is stored
    // without further wrapping.
    if (!cleaned.equals(original)) {
      cfg.put(field, cleaned);
      return;
    }
    cfg.put(field, wrap(VAR_NAME + "." + cleaned));
  }

  private static String wrap(String value) {
    return "#{" + value + "}";
  }
}
