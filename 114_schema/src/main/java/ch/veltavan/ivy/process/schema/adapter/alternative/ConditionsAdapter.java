/*
 * Converts gateway conditions between the model's map of keys to IvyScript expressions and a
 * schema map of keys to raw expression strings. Keys are kept as they are, and only the values are
 * converted in each direction.
 */
package ch.veltavan.ivy.process.schema.adapter.alternative;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.alternative.ConditionsSchema;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Transform the map of string, expression objects to string in the json file.
 *
 */
public class ConditionsAdapter implements SchemaValueAdapter<Conditions, ConditionsSchema> {

  @Override
  public ConditionsSchema toSchema(Conditions value) {
    // Each expression is reduced to its raw text. The merge function never runs, because entry
    // keys from a map are unique. The result is built in a ConditionsSchema through its
    // constructor.
    return value.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getRawExpression(),
                    (a,b)->b,
                    ConditionsSchema::new));
  }

  @Override
  public Conditions toValue(ConditionsSchema schema) {
    // Each string is wrapped again with IvyScriptExpression.script. The LinkedHashMap keeps the
    // iteration order of the schema's entries in the rebuilt Conditions.
    var map = schema.entrySet().stream().collect(Collectors.toMap(
            Map.Entry::getKey,
            e -> IvyScriptExpression.script(e.getValue()),
            (a,b)->b,
            LinkedHashMap::new));

    return new Conditions(map);
  }

}
