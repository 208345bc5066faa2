/*
 * Groups ordered key-value mappings by key into lists of values, and flattens those lists back
 * into mappings.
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
    var schema = new MultiValuedMapSchema();
    value.asList().stream().forEachOrdered(entry -> {
      // Repeated left sides share one list in encounter order, so a=1, b=2, a=3 gives a:[1,3] and
      // b:[2].
      List<String> values = schema.computeIfAbsent(entry.getLeftSide(), key -> new ArrayList<>());
      values.add(entry.getRightSide());
    });
    return schema;
  }

  @Override
  public Mappings toValue(MultiValuedMapSchema schema) {
    // All values of a key come out together, so the example returns as a=1, a=3, b=2 if the map
    // keeps insertion order. The list from toList is unmodifiable.
    var entries = schema.entrySet().stream().flatMap(MultiValuedMapAdapter::toMappings).toList();
    return new Mappings(entries);
  }

  private static Stream<Mapping> toMappings(Map.Entry<String, List<String>> entry) {
    return entry.getValue().stream().map(val -> new Mapping(entry.getKey(), val));
  }
}
