/*
 * Converts a REST call target between the model and a mutable schema. The client id goes through a
 * UUIDAdapter, the path is copied, and the four parameter groups pass through one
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

  private final MappingsMapAdapter mappings;
  private final UUIDAdapter uuid;

  public TargetAdapter() {
    mappings = new MappingsMapAdapter();
    uuid = new UUIDAdapter();
  }

  @Override
  public TargetSchema toSchema(RestTarget value) {
    var schema = new TargetSchema();
    schema.clientId = uuid.toSchema(value.getClientId());
    schema.path = value.getPath();
    schema.templateParams = mappings.toSchema(value.getTemplateParams());
    schema.queryParams = mappings.toSchema(value.getQueryParams());
    schema.properties = mappings.toSchema(value.getProperties());
    // Headers are not a Mappings, so their entries are wrapped in one to reuse the same adapter.
    // toValue unwraps them with asList into a RestHeaders.
    schema.headers = mappings.toSchema(new Mappings(value.getHeaders().asList()));
    return schema;
  }

  @Override
  public RestTarget toValue(TargetSchema schema) {
    // The argument order is client id, path, template, query, headers, then properties, which
    // differs from the field order in toSchema.
    return new RestTarget(uuid.toValue(schema.clientId), schema.path,
        mappings.toValue(schema.templateParams), mappings.toValue(schema.queryParams),
        new RestHeaders(mappings.toValue(schema.headers).asList()),
        mappings.toValue(schema.properties));
  }
}
