/*
 * Adapts booleans to and from JSON nodes. It reads only real JSON booleans and writes only true,
 * so false and null both leave the value out.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.util;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public class JBoolean implements JsonValueObjectAdapter<Boolean> {

  @Override
  public Optional<Boolean> toValue(JsonNode json) {
    // Other node types, such as the text "true", are not coerced and give an empty result.
    if (json != null && json.isBoolean()) {
      return Optional.of(json.asBoolean());
    }
    return Optional.empty();
  }

  @Override
  public Optional<JsonNode> toJson(Boolean bool) {
    if (bool == null) {
      return Optional.empty();
    }
    if (!bool) {
      return Optional.empty(); // false is not written
    }
    BooleanNode json = JsonNodeFactory.instance.booleanNode(bool);
    return Optional.of(json);
  }
}
