/*
 * Converts a Size to and from a JSON object with integer "width" and "height" fields. Null input,
 * or a node that is not an object, yields an empty Optional.
 */
package ch.veltavan.ivy.process.io.acl.diagram.value;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class JSize implements JsonValueObjectAdapter<Size>
{
  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  @Override
  public Optional<Size> toValue(JsonNode jSize)
  {
    if (jSize == null || !jSize.isObject())
    {
      return Optional.empty();
    }
    // asInt coerces each value; a numeric string such as "80" reads as 80.
    int w = jSize.get("width").asInt();
    int h = jSize.get("height").asInt();
    return Optional.of(new Size(w, h));
  }

  @Override
  public Optional<JsonNode> toJson(Size size)
  {
    if (size == null)
    {
      return Optional.empty();
    }
    // Both dimensions are always written, even when one of them is zero.
    ObjectNode jSize = j.objectNode();
    jSize.set("width", j.numberNode(size.getWidth()));
    jSize.set("height", j.numberNode(size.getHeight()));
    return Optional.of(jSize);
  }
}
