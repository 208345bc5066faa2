/*
 * Converts a start request to and from RequestSchema, copying flags, name and description
 * directly, the category as its raw path, and custom fields through CustomStartFieldsAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.start;

import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.start.RequestSchema;

public class RequestAdapter implements SchemaValueAdapter<Request, RequestSchema>
{

  /**
   * One custom-field adapter per RequestAdapter serves both directions, and it has no fields of
   * its own.
   */
  CustomStartFieldsAdapter customFields = new CustomStartFieldsAdapter();

  @Override
  public RequestSchema toSchema(Request value)
  {
    var schema = new RequestSchema();
    schema.isHttpRequestable = value.isHttpRequestable();
    schema.name = value.name();
    schema.description = value.description();
    schema.category = value.category().getRawPath();
    schema.customFields = customFields.toSchema(value.customFields());
    schema.isVisibleOnStartList = value.isVisibleOnStartList();
    return schema;
  }

  @Override
  public Request toValue(RequestSchema schema)
  {
    // The arguments follow the order toSchema reads them in, and the category path is rebuilt from
    // its raw string.
    return new Request(
            schema.isHttpRequestable,
            schema.name,
            schema.description,
            new CategoryPath(schema.category),
            customFields.toValue(schema.customFields),
            schema.isVisibleOnStartList);
  }

}
