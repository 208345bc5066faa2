/*
 * Turns an ordered list of mappings into a left-side-to-right-side map schema and back.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.script.MappingsSchema;

import java.util.LinkedList;
import java.util.stream.Collectors;

public class MappingsMapAdapter implements SchemaValueAdapter<Mappings, MappingsSchema> {

  @Override
  public MappingsSchema toSchema(Mappings mappings) {
    var map = new MappingsSchema();
    for (var mapping : mappings) {
      // put overwrites, so a repeated left side keeps its last right side: x=1, x=2 becomes {x=2}.
      map.put(mapping.getLeftSide(), mapping.getRightSide());
    }
    return map;
  }

  @Override
  public Mappings toValue(MappingsSchema schema) {
    // The rebuilt list follows the schema's iteration order and is a mutable LinkedList.
    var mappings = schema.entrySet().stream()
        .map(entry -> new Mapping(entry.getKey(), entry.getValue()))
        .collect(Collectors.toCollection(LinkedList::new));
    return new Mappings(mappings);
  }

}
