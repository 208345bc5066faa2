/*
 * Converts a Position to and from a JSON object with integer "x" and "y" fields. A null position,
 * or a null or non-object node, gives an empty Optional rather than an error.
 */
package ch.veltavan.ivy.process.io.acl.diagram.value;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class JPosition implements JsonValueObjectAdapter<Position>
{
  /**
   * One shared factory builds every node this adapter creates.
   */
  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  @Override
  public Optional<Position> toValue(JsonNode jPos)
  {
    if (jPos == null || !jPos.isObject())
    {
      return Optional.empty();
    }
    // asInt coerces the value, so a numeric string such as "12" reads as 12.
    int x = jPos.get("x").asInt();
    int y = jPos.get("y").asInt();
    return Optional.of(new Position(x, y));
  }

  @Override
  public Optional<JsonNode> toJson(Position pos)
  {
    if (pos == null)
    {
      return Optional.empty();
    }
    // Both coordinates are always written, including zeros.
    ObjectNode jPos = j.objectNode();
    jPos.set("x", j.numberNode(pos.x));
    jPos.set("y", j.numberNode(pos.y));
    return Optional.of(jPos);
  }
}
