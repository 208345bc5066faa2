/*
 * Converts an element's tags to and from the "tags" field of a JSON object through TagsSchema and
 * TagsAdapter, using one shared LightMapper.
 */
package ch.veltavan.ivy.inscription.lsp.element;

import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.schema.adapter.element.TagsAdapter;
import ch.veltavan.ivy.process.schema.element.TagsSchema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

class TagsIO
{
  private static final LightMapper MAPPER = new LightMapper();

  static void writeTags(Tagable tagged, ObjectNode node)
  {
    var schema = new TagsAdapter().toSchema(tagged.getTags());
    node.set("tags", MAPPER.valueToTree(schema));
  }

  static Optional<Tags> readTags(JsonNode node)
  {
    // An absent or non-array tags field gives an empty Optional, so the caller leaves the
    // element's tags as they are.
    return Optional.ofNullable(node.get("tags"))
      .filter(JsonNode::isArray)
      .map(jtags -> MAPPER.readValue(jtags, TagsSchema.class))
      .map(new TagsAdapter()::toValue);
  }
}
