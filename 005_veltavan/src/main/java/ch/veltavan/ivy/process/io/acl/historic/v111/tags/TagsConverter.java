/*
 * Rewrites the tags of each process element found by JsonProcessSearch. A comma-separated "tags"
 * string inside the element's config is removed there and written as a JSON array named "tags" on
 * the element itself.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.tags;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class TagsConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.1");
  }

  @Override
  public void convert(JsonNode process) {
    // Each found element is cast to ObjectNode, so the search must yield object nodes only.
    new JsonProcessSearch(process)
      .findElements()
      .forEach(n -> element((ObjectNode)n));
  }

  private static void element(ObjectNode node) {
    var config = Optional.ofNullable(node.get("config"))
            .filter(JsonNode::isObject)
            .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    var configObject = config.get();
    // The key is removed before its value is checked, so a non-text or blank "tags" value is
    // dropped from config and nothing is written in its place.
    var tagsComma = Optional.ofNullable(configObject.remove("tags"))
            .filter(JsonNode::isTextual)
            .map(TextNode.class::cast)
            .map(TextNode::asText)
            .filter(Predicate.not(String::isBlank));
    if (tagsComma.isEmpty()) {
      return;
    }
    var tags = new ArrayWriter();
    // split neither trims nor keeps trailing empty parts: "a, b,," gives "a" and " b".
    Arrays.stream(tagsComma.get().split(","))
            .map(tags.jArray::textNode)
            .forEachOrdered(tags::add);
    tags.getJson()
            .ifPresent(jTags -> node.set("tags", jTags));
  }

}
