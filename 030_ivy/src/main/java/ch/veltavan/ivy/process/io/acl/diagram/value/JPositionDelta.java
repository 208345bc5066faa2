/*
 * Converts a PositionDelta to and from a JSON object with integer "x" and "y" fields. Unlike
 * JPosition, it also writes nothing for the zero delta NO_DELTA, so callers can omit the field
 * entirely.
 */
package ch.veltavan.ivy.process.io.acl.diagram.value;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class JPositionDelta implements JsonValueObjectAdapter<PositionDelta>
{
  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  @Override
  public Optional<PositionDelta> toValue(JsonNode jDelta)
  {
    if (jDelta == null || !jDelta.isObject())
    {
      return Optional.empty();
    }
    // asInt coerces the value, so a numeric string such as "-4" reads as -4.
    int x = jDelta.get("x").asInt();
    int y = jDelta.get("y").asInt();
    return Optional.of(new PositionDelta(x, y));
  }

  @Override
  public Optional<JsonNode> toJson(PositionDelta delta)
  {
    if (delta == null)
    {
      return Optional.empty();
    }
    // A delta equal to NO_DELTA writes nothing. Reading the absent field later gives an empty
    // Optional, not NO_DELTA, so callers must treat empty as no offset.
    if (delta.equals(PositionDelta.NO_DELTA))
    {
      return Optional.empty();
    }
    ObjectNode jDelta = j.objectNode();
    jDelta.set("x", j.numberNode(delta.dx));
    jDelta.set("y", j.numberNode(delta.dy));
    return Optional.of(jDelta);
  }
}
