/*
 * Converts an optional UUID to its string form and back, turning absent or bad input into an empty
 * string or null instead of failing.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public class UUIDAdapter implements SchemaValueAdapter<UUID, String> {

  @Override
  public String toSchema(UUID value) {
    return Optional.ofNullable(value).map(UUID::toString).orElse("");
  }

  @Override
  public UUID toValue(String schema) {
    // A null, blank or malformed string such as "abc" yields null, because parseUUID catches the
    // IllegalArgumentException thrown by UUID.fromString.
    return Optional.ofNullable(schema)
        .filter(Predicate.not(String::isBlank))
        .map(this::parseUUID)
        .orElse(null);
  }

  private UUID parseUUID(String schema) {
    try {
      return UUID.fromString(schema);
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }
}
