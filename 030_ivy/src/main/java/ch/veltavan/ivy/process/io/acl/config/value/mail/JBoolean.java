/*
 * Reads a JSON boolean and writes a Boolean, treating false like an absent value: toJson returns
 * empty for both null and false.
 */
package ch.veltavan.ivy.process.io.acl.config.value.mail;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Optional;

public class JBoolean implements JsonValueObjectAdapter<Boolean> {

  @Override
  public Optional<Boolean> toValue(JsonNode json) {
    // Only real boolean nodes count, so text such as "true" or a number gives empty.
    if (json == null || !json.isBoolean()) {
      return Optional.empty();
    }
    return Optional.of(json.asBoolean());
  }

  @Override
  public Optional<JsonNode> toJson(Boolean bool) {
    if (bool == null) {
      return Optional.empty();
    }
    // Omitting false works because readers such as JAnyQuery default a missing value to false, so
    // false survives a round trip.
    if (!bool) {
      return Optional.empty();
    }
    BooleanNode json = JsonNodeFactory.instance.booleanNode(bool);
    return Optional.of(json);
  }

}
