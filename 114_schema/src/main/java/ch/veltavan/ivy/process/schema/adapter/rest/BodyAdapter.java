/*
 * Converts a REST request body between the model and a mutable schema. The input type and media
 * type are copied directly, the entity is delegated to a payload-mapping adapter, and the form
 * goes to a multi-valued-map adapter. The raw body travels as its raw macro string.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.rest.BodySchema;

import java.util.Optional;

public class BodyAdapter implements SchemaValueAdapter<RestBody, BodySchema> {

  private final MultiValuedMapAdapter mappings;
  private final PayloadMappingAdapter payload;

  public BodyAdapter() {
    mappings = new MultiValuedMapAdapter();
    payload = new PayloadMappingAdapter();
  }

  @Override
  public BodySchema toSchema(RestBody value) {
    var schema = new BodySchema();
    schema.type = value.getInputType();
    schema.mediaType = value.getMediaType();
    schema.entity = payload.toSchema(value.getEntity());
    schema.form = mappings.toSchema(value.getForm());
    schema.raw = value.getRaw().getRawMacro();
    return schema;
  }

  @Override
  public RestBody toValue(BodySchema schema) {
    // The constructor's argument order differs from the schema's field layout: type, form, raw,
    // entity, then media type.
    return new RestBody(schema.type, mappings.toValue(schema.form),
        new MacroExpression(schema.raw),
        Optional.ofNullable(payload.toValue(schema.entity)).orElse(RestPayloadMapping.EMPTY),
        schema.mediaType);
  }
}
