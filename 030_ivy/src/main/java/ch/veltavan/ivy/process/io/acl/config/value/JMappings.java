/*
 * Converts mapping lists to a JSON object keyed by left side, and back. Several mappings with the
 * same left side are grouped into one array field in list order. Reading expands such an array
 * into one mapping per element, so a single value and a one-element array read the same.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.ArrayList;
import java.util.Optional;

public class JMappings implements JsonValueObjectAdapter<Mappings> {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  public JMappings() {
    // default ctor
  }

  @Override
  public Optional<JsonNode> toJson(Mappings mappings) {
    if (mappings == null || mappings.isEmpty()) {
      return Optional.empty();
    }
    var map = new NodeWriter();
    for (Mapping mapping : mappings.asList()) {
      var leftSide = mapping.getLeftSide();
      // Example: [out.a=x, out.a=y, out.b=z] first writes "x", turns it into ["x","y"] at the
      // second out.a, and ends as {"out.a":["x","y"],"out.b":"z"}.
      var existing = map.jNode.get(leftSide);
      if (existing == null) {
        map.field(leftSide).write(mapping.getRightSide());
        continue;
      }
      var array = array(existing);
      array.add(mapping.getRightSide());
      map.field(leftSide).write(array);
    }
    return Optional.of(map.jNode);
  }

  private ArrayNode array(JsonNode existing) {
    // The first repeat turns the stored text into a new array; later repeats get the existing
    // array, which the caller appends to in place.
    if (!existing.isArray()) {
      var array = j.arrayNode();
      array.add(existing.asText());
      return array;
    }
    return (ArrayNode)existing;
  }

  @Override
  public Optional<Mappings> toValue(JsonNode value) {
    if (value == null || !value.isObject()) {
      return Optional.empty();
    }
    var it = value.fields();
    var mappings = new ArrayList<Mapping>();
    while(it.hasNext()) {
      var child = it.next();
      var right = child.getValue();
      if (right.isArray()) {
        var rightArr = (ArrayNode)right;
        rightArr.elements().forEachRemaining(val -> mappings.add(new Mapping(child.getKey(), val.asText())));
        continue;
      }
      mappings.add(new Mapping(child.getKey(), right.asText()));
    }
    return Optional.of(new Mappings(mappings));
  }
}
