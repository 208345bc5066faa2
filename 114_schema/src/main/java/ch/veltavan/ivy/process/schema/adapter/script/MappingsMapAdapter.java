/*
 * Turns a sequence of left-side/right-side mappings into a MappingsSchema keyed by left side, and
 * rebuilds a Mappings list from that schema's entries.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.script.MappingsSchema;

import java.util.LinkedList;
import java.util.stream.Collectors;

public class MappingsMapAdapter implements SchemaValueAdapter<Mappings, MappingsSchema>
{

  @Override
  public MappingsSchema toSchema(Mappings value)
  {
    MappingsSchema map  = new MappingsSchema();
    for (var mapping : value)
    {
      // Each mapping is stored with its left side as key and its right side as value.
      map.put(mapping.getLeftSide(), mapping.getRightSide());
    }
    return map;
  }

  @Override
  public Mappings toValue(MappingsSchema schema)
  {
    // The list follows the schema's entry iteration order and is collected into a mutable
    // LinkedList.
    var mappings = schema.entrySet().stream()
      .map(entry -> new Mapping(entry.getKey(), entry.getValue()))
      .collect(Collectors.toCollection(LinkedList::new));
    return new Mappings(mappings);
  }

}
