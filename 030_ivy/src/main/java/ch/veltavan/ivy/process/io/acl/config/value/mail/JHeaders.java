/*
 * Converts mail Headers, a map from HeaderFields constants to macro expressions, to and from a
 * flat JSON object keyed by each field's raw name.
 */
package ch.veltavan.ivy.process.io.acl.config.value.mail;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class JHeaders implements JsonValueObjectAdapter<Headers> {

  @Override
  public Optional<Headers> toValue(JsonNode json) {
    if (json == null || !json.isObject()) {
      return Optional.empty();
    }
    Map<Headers.HeaderFields, MacroExpression> map = new HashMap<>();
    // Only keys that match a known field's raw name are read; other keys in the object are
    // ignored.
    for (var field : Headers.HeaderFields.values()) {
      var value = json.get(field.rawName());
      if (value != null) {
        // asText is applied to any node type. A blank text drops that header entirely, so a field
        // whose value is "  " is missing from the resulting Headers.
        var macro = value.asText();
        if (!StringUtils.isBlank(macro)) {
          map.put(field, new MacroExpression(macro));
        }
      }
    }
    return Optional.of(new Headers(map));
  }

  @Override
  public Optional<JsonNode> toJson(Headers value) {
    if (value == null || value.isEmpty()) {
      return Optional.empty();
    }
    var json = new NodeWriter();
    // Entries are written in the map's iteration order; empty headers produce no object at all.
    for (var entry : value.asMap().entrySet()) {
      json.setText(entry.getKey().rawName(), entry.getValue().getRawMacro());
    }
    return Optional.of(json.jNode);
  }

}
