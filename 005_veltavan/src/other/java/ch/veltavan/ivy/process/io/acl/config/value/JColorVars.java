/*
 * Converts color variables to a JSON object keyed by variable name, with the CSS value as text,
 * and reads such an object back as one color variable per property.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import tools.jackson.databind.JsonNode;

public class JColorVars implements JsonValueObjectAdapter<ColorVars>{

  @Override
  public Optional<JsonNode> toJson(ColorVars mappings) {
    // A null or empty set yields no JSON rather than an empty object.
    if (mappings == null || mappings.isEmpty()) {
      return Optional.empty();
    }
    NodeWriter map = new NodeWriter();
    for (ColorVar mapping : mappings) {
      map.field(mapping.getName()).write(mapping.getCss());
    }
    return Optional.of(map.jNode);
  }

  @Override
  public Optional<ColorVars> toValue(JsonNode value) {
    // Anything but a JSON object, including null, yields empty; an empty object gives an empty
    // set.
    if (value == null || !value.isObject()) {
      return Optional.empty();
    }
    ArrayList<ColorVar> mappings = new ArrayList<>();
    for (Map.Entry<String, JsonNode> entry : value.properties()) {
      String right = entry.getValue().asString();
      mappings.add(new ColorVar(entry.getKey(), right));
    }
    return Optional.of(new ColorVars(mappings));
  }

}
