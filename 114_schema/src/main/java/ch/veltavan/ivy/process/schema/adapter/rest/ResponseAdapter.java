/*
 * Converts a REST response between the model and a schema record of its payload mapping plus
 * client-error and status-error codes. The payload is delegated to a PayloadMappingAdapter, and
 * both codes go to a single IgnorableErrorCodeAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.rest.ResponseSchema;

public class ResponseAdapter implements SchemaValueAdapter<RestResponse, ResponseSchema> {

  private final PayloadMappingAdapter payload;
  private final IgnorableErrorCodeAdapter error;

  public ResponseAdapter() {
    payload = new PayloadMappingAdapter();
    error = new IgnorableErrorCodeAdapter();
  }

  @Override
  public ResponseSchema toSchema(RestResponse value) {
    return new ResponseSchema(payload.toSchema(value.getPayload()),
        error.toSchema(value.getClientError()), error.toSchema(value.getStatusError()));
  }

  @Override
  public RestResponse toValue(ResponseSchema schema) {
    // Both error strings get the same ignore-prefix check, so either one can come back as an
    // IgnoredErrorCode.
    return new RestResponse(payload.toValue(schema.entity()),
        error.toValue(schema.clientError()), error.toValue(schema.statusError()));
  }
}
