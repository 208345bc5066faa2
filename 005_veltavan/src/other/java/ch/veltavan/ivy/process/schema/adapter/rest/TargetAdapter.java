/*
 * Converts a REST target to its schema and back. Client id and path are copied as they are.
 * Template params, query params, properties and headers each pass through one shared
 * MappingsMapAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.model.element.activity.value.rest.RestHeaders;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.MappingsMapAdapter;
import ch.veltavan.ivy.process.schema.rest.TargetSchema;

public class TargetAdapter implements SchemaValueAdapter<RestTarget, TargetSchema> {

  /**
   * Reused for all four mapping sets. MappingsMapAdapter has no fields, so sharing it carries no
   * data between calls.
   */
  private final MappingsMapAdapter mappings = new MappingsMapAdapter();

  @Override
  public TargetSchema toSchema(RestTarget value) {
    TargetSchema schema = new TargetSchema();
    schema.clientId = value.getClientId();
    schema.path = value.getPath();
    schema.templateParams = mappings.toSchema(value.getTemplateParams());
    schema.queryParams = mappings.toSchema(value.getQueryParams());
    schema.properties = mappings.toSchema(value.getProperties());
    // Headers are rewrapped as plain Mappings before conversion. Because the map form is keyed by
    // left side, a repeated header name keeps only its last value.
    schema.headers = mappings.toSchema(new Mappings(value.getHeaders().mappings()));
    return schema;
  }

  @Override
  public RestTarget toValue(TargetSchema schema) {
    // Constructor arguments run template params, query params, headers, then properties, an order
    // unlike the field assignments in toSchema.
    return new RestTarget(
            schema.clientId,
            schema.path,
            mappings.toValue(schema.templateParams),
            mappings.toValue(schema.queryParams),
            new RestHeaders(mappings.toValue(schema.headers).mappings()),
            mappings.toValue(schema.properties)
    );
  }

}
