/*
 * Converts a diagram's colour variables to an ordered map of name to CSS text and back, so the
 * schema stores them as a plain string map.
 */
package ch.veltavan.ivy.process.schema.adapter.visual;

import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ColorsAdapter implements SchemaValueAdapter<ColorVars, Map<String,String>> {

  @Override
  public Map<String, String> toSchema(ColorVars value) {
    // Names are keys, so duplicate names collapse to one entry. For example, variables a=red,
    // b=green, a=blue give {a=blue, b=green}, and a keeps the position of its first occurrence.
    return value.asList().stream().collect(Collectors.toMap(
            ColorVar::getName,
            ColorVar::getCss,
            (a,b) -> b, // always use the last
            LinkedHashMap::new)); // keep order
  }

  @Override
  public ColorVars toValue(Map<String, String> schema) {
    // The list follows the map's iteration order, so order survives only if the caller passes an
    // ordered map.
    List<ColorVar> vars = schema.entrySet().stream().map(et -> new ColorVar(et.getKey(), et.getValue())).toList();
    return new ColorVars(vars);
  }
  
}
