/*
 * Converts property-based value objects to JSON by turning dotted keys into nested objects, and
 * back by flattening nested objects into dotted keys. toJson first gathers every key so it can
 * tell which key lies under another one. toValue collects text leaves into a map and builds the
 * raw properties text with PropertyBasedValueObject.saveProperties.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

public class JPropertiesValueObject implements JsonValueObjectAdapter<PropertyBasedValueObject> {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  @Override
  public Optional<JsonNode> toJson(PropertyBasedValueObject vo) {
    if (vo == null) {
      return Optional.empty();
    }
    ObjectNode map = j.objectNode();
    var inscriptions = vo.getInscriptions();
    Set<String> keys = new HashSet<>();
    for (var prop : inscriptions) {
      keys.add(prop.getKey());
    }
    // Example: keys "a", "a.b" and "c.d" give {"a":v1,"a.b":v2,"c":{"d":v3}}.
    for(var prop : inscriptions) {
      TextNode value = j.textNode(prop.getValue());
      // A key below another property key cannot nest under its text value, so it stays flat.
      if (hasParentKey(prop.getKey(), keys)) {
        map.set(prop.getKey(), value);
        continue;
      }
      var target = map;
      var parts = prop.getKey().split("\\.");
      // Walks or creates one object for each key part except the last, reusing objects made for
      // earlier keys with the same prefix.
      for (int i = 0; i < parts.length-1; i++) {
        var part = parts[i];
        var next = (ObjectNode)target.get(part);
        if (next == null) {
          next = j.objectNode();
          target.set(part, next);
        }
        target = next;
      }
      target.set(parts[parts.length-1], value);
    }
    if (map.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(map);
  }

  @Override
  public Optional<PropertyBasedValueObject> toValue(JsonNode json) {
    if (json == null || !json.isObject()) {
      return Optional.empty();
    }
    Map<String, String> props = new HashMap<>();
    fillProps(json, "", props);
    var jProps = new Properties();
    jProps.putAll(props);
    String rawProps = PropertyBasedValueObject.saveProperties(jProps);
    var vo = new PropertyBasedValueObject(rawProps);
    return Optional.of(vo);
  }

  private static boolean hasParentKey(String key, Set<String> keys) {
    // Tests each prefix that ends before a dot, so "a.b.c" checks "a" and "a.b" but never the key
    // itself.
    for (int i = key.indexOf('.'); i >= 0; i = key.indexOf('.', i + 1)) {
      if (keys.contains(key.substring(0, i))) {
        return true;
      }
    }
    return false;
  }

  private static void fillProps(JsonNode node, String prefix, Map<String, String> props) {
    if (node.isObject()) {
      var fieldIt = node.fields();
      while(fieldIt.hasNext()) {
        var field = fieldIt.next();
        var key = new StringBuilder(prefix);
        // The top level has an empty prefix, so its names get no leading dot; a flat "a.b" field
        // and a nested a:{b:...} both give key "a.b".
        if (key.length() != 0) {
          key.append('.');
        }
        key.append(field.getKey());
        fillProps(field.getValue(), key.toString(), props);
      }
    }
    // Only text leaves become properties; numbers, booleans, arrays and nulls are skipped.
    if (node.isTextual()) {
      props.put(prefix, node.asText());
    }
  }

}
