/*
 * Converts a REST payload mapping between the model and a schema record holding the type's name,
 * its field mappings and its code. The mappings are handled by a MappingsMapAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.MappingsMapAdapter;
import ch.veltavan.ivy.process.schema.rest.PayloadMappingSchema;

public class PayloadMappingAdapter implements SchemaValueAdapter<RestPayloadMapping, PayloadMappingSchema> {

  private final MappingsMapAdapter mappings;

  public PayloadMappingAdapter() {
    mappings = new MappingsMapAdapter();
  }

  @Override
  public PayloadMappingSchema toSchema(RestPayloadMapping value) {
    return new PayloadMappingSchema(value.getType().getName(), mappings.toSchema(value.getMappings()), value.getCode());
  }

  @Override
  public RestPayloadMapping toValue(PayloadMappingSchema schema) {
    // The stored name is wrapped in a new QualifiedType, and the code is passed through unchanged.
    return new RestPayloadMapping(new QualifiedType(schema.type()), mappings.toValue(schema.map()), schema.code());
  }
}
