/*
 * Converts named color variables to a name-to-CSS map and back into a list in the map's iteration
 * order.
 */
package ch.veltavan.ivy.process.schema.adapter.visual;

import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ColorsAdapter implements SchemaValueAdapter<ColorVars, Map<String, String>> {

  @Override
  public Map<String, String> toSchema(ColorVars colors) {
    return colors.stream()
        .collect(Collectors.toMap(ColorVar::getName, ColorVar::getCss, (s, b) -> b, LinkedHashMap::new));
  }

  @Override
  public ColorVars toValue(Map<String, String> schema) {
    List<ColorVar> vars = schema.entrySet().stream()
        .map(et -> new ColorVar(et.getKey(), et.getValue()))
        .toList();
    return new ColorVars(vars);
  }


}
