/*
 * Maps color variables to a JSON object whose field names are the variable names and whose values
 * are their CSS text, and reads such an object back. Null or empty input writes no JSON, and a
 * non-object reads as no value.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Optional;

public class JColorVars implements JsonValueObjectAdapter<ColorVars> {
  @Override
  public Optional<JsonNode> toJson(ColorVars mappings) {
    if (mappings == null || mappings.isEmpty()) {
      return Optional.empty();
    }
    var map = new NodeWriter();
    for (ColorVar mapping : mappings.asList()) {
      map.field(mapping.getName()).write(mapping.getCss());
    }
    return Optional.of(map.jNode);
  }

  @Override
  public Optional<ColorVars> toValue(JsonNode value) {
    if (value == null || !value.isObject()) {
      return Optional.empty();
    }
    // An empty object still gives a present, empty ColorVars; each field value is read with
    // asText, in field order.
    var it = value.fields();
    var mappings = new ArrayList<ColorVar>();
    while(it.hasNext()) {
      var child = it.next();
      var right = child.getValue().asText();
      mappings.add(new ColorVar(child.getKey(), right));
    }
    return Optional.of(new ColorVars(mappings));
  }
}
