/*
 * Two-way JSON conversion for one value type; each direction may yield nothing.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;

public interface JsonValueObjectAdapter<T> {

  Optional<JsonNode> toJson(T value);

  Optional<T> toValue(JsonNode json);
}
