/*
 * Converts mappings of left side to right side into a JSON object and back. Repeated left sides
 * fold into one property holding an array of right sides, and reading expands such arrays again.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

public class JMappings implements JsonValueObjectAdapter<Mappings> {

  /**
   * Shared factory for the arrays built when a left side repeats.
   */
  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  public static JMappings forOptions() {
    return new JMappings();
  }

  @Override
  public Optional<JsonNode> toJson(Mappings mappings) {
    // Null and empty both yield no JSON, though reading an empty object gives empty mappings.
    if (mappings == null || mappings.isEmpty()) {
      return Optional.empty();
    }
    return MapFlavor.toJsonMap(mappings);
  }

  @Override
  public Optional<Mappings> toValue(JsonNode value) {
    if (value == null) {
      return Optional.empty();
    }
    if (!value.isObject()) {
      return Optional.empty();
    }
    return MapFlavor.readMap((ObjectNode) value);
  }

  private interface MapFlavor {

    private static Optional<JsonNode> toJsonMap(Mappings mappings) {
      NodeWriter map = new NodeWriter();
      for (Mapping mapping : mappings) {
        String leftSide = mapping.getLeftSide();
        JsonNode existing = map.jNode.get(leftSide);
        // Mappings a to x, a to y and b to z give {"a":["x","y"],"b":"z"}: the second a finds text
        // x, wraps it as [x], appends y and rewrites the field.
        if (existing == null) {
          map.field(leftSide).write(mapping.getRightSide());
        } else {
          // repeated left sides are collected into an array
          ArrayNode array = array(existing);
          array.add(mapping.getRightSide());
          map.field(leftSide).write(array);
        }
      }
      return map.getJson();
    }

    /**
     * Wraps an existing single value, as text, in a new array; an existing array is returned as is
     * and extended in place.
     */
    private static ArrayNode array(JsonNode existing) {
      if (!existing.isArray()) {
        ArrayNode array = j.arrayNode();
        array.add(existing.asString());
        return array;
      }
      return (ArrayNode) existing;
    }

    private static Optional<Mappings> readMap(ObjectNode value) {
      ArrayList<Mapping> mappings = new ArrayList<>();
      for (Map.Entry<String, JsonNode> child : value.properties()) {
        JsonNode right = child.getValue();
        // Each array element becomes its own mapping with the same key, in array order; other
        // values are read as text.
        if (right.isArray()) {
          ArrayNode rightArr = (ArrayNode) right;
          rightArr.elements().forEach(val -> {
            mappings.add(new Mapping(child.getKey(), val.asString()));
          });
        } else {
          mappings.add(new Mapping(child.getKey(), right.asString()));
        }
      }
      return Optional.of(new Mappings(mappings));
    }

  }

  public interface Key {
    String KEY = "key";
    String VALUE = "value";
  }

}
