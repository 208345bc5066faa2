/*
 * Groups mappings by left side into a map of value lists for the schema, and flattens that map
 * back into one mapping per listed value.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.rest.MultiValuedMapSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MultiValuedMapAdapter implements SchemaValueAdapter<Mappings, MultiValuedMapSchema> {

  @Override
  public MultiValuedMapSchema toSchema(Mappings value) {
    MultiValuedMapSchema schema = new MultiValuedMapSchema();
    // forEachOrdered keeps each key's values in arrival order: for a=1, b=2, a=3 the schema holds
    // a=[1,3] and b=[2].
    value.stream().forEachOrdered((entry) -> {
      List<String> values = schema.computeIfAbsent(entry.getLeftSide(), (s) -> new ArrayList<>());
      values.add(entry.getRightSide());
    });
    return schema;
  }

  @Override
  public Mappings toValue(MultiValuedMapSchema schema) {
    // Mappings come back grouped per key in the schema's iteration order, so the example returns
    // as a=1, a=3, b=2. A key with an empty list yields nothing.
    List<Mapping> entries = schema.entrySet().stream()
      .flatMap(MultiValuedMapAdapter::toMappings)
      .toList();
    return new Mappings(entries);
  }

  private static Stream<Mapping> toMappings(Map.Entry<String, List<String>> entry) {
    return entry.getValue().stream().map(val -> new Mapping(entry.getKey(), val));
  }

}
