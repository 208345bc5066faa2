/*
 * Converts gateway conditions between the model and the schema: each condition keeps its key, and
 * the script expression is written as its raw text or read back from that text as a script
 * expression.
 */
package ch.veltavan.ivy.process.schema.adapter.alternative;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.alternative.ConditionsSchema;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ConditionsAdapter implements SchemaValueAdapter<Conditions, ConditionsSchema>
{
  @Override
  public ConditionsSchema toSchema(Conditions value)
  {
    // Each value is cast to IvyScriptExpression, so a condition value of any other type throws
    // ClassCastException here.
    return value.entrySet()
            .stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> ((IvyScriptExpression) e.getValue()).getRawExpression(),
                (throwAway, second) -> second,
                ConditionsSchema::new));
  }

  @Override
  public Conditions toValue(ConditionsSchema schema)
  {
    // LinkedHashMap keeps the entries in the order the schema map iterates them, so the order of
    // the conditions carries over into the model.
    var map = schema.entrySet()
            .stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> IvyScriptExpression.script(e.getValue()),
                (throwAway, v) -> v,
                LinkedHashMap::new));
    return new Conditions(map);
  }

}
