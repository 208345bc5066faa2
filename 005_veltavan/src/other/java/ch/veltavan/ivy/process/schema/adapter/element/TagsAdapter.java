/*
 * Converts tags to a schema by copying each tag into a new TagsSchema, and builds tags back by
 * passing the schema itself to the Tags constructor.
 */
package ch.veltavan.ivy.process.schema.adapter.element;

import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.element.TagsSchema;

import java.util.stream.Collectors;

public class TagsAdapter implements SchemaValueAdapter<Tags, TagsSchema> {

  @Override
  public TagsSchema toSchema(Tags value) {
    return value.toList().stream()
        .collect(Collectors.toCollection(TagsSchema::new));
  }

  @Override
  public Tags toValue(TagsSchema schema) {
    return new Tags(schema);
  }

}
