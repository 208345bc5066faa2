/*
 * Converts Tags to a TagsSchema collection by copying each tag, and builds Tags straight from the
 * schema when reading.
 */
package ch.veltavan.ivy.process.schema.adapter.element;

import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.element.TagsSchema;

import java.util.stream.Collectors;

public class TagsAdapter implements SchemaValueAdapter<Tags, TagsSchema> {

  @Override
  public TagsSchema toSchema(Tags value) {
    // Collecting through toCollection keeps the order of Tags.toList in the new schema.
    return value.toList().stream().collect(Collectors.toCollection(TagsSchema::new));
  }

  @Override
  public Tags toValue(TagsSchema schema) {
    return new Tags(schema);
  }

}
