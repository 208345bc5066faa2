/*
 * Collects JSON nodes into one array and hands it out only when something was added, so callers
 * can skip writing an empty array field.
 */
package ch.veltavan.ivy.process.io;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public class ArrayWriter
{
  private static final JsonNodeFactory factory = JsonNodeFactory.instance;
  /**
   * Public and mutable; getJson returns this same instance wrapped in the Optional.
   */
  public final ArrayNode jArray = factory.arrayNode();

  public void add(JsonNode node)
  {
    jArray.add(node);
  }

  /** @return the filled array, empty if no elements have been added */
  public Optional<JsonNode> getJson()
  {
    if (jArray.isEmpty())
    {
      return Optional.empty();
    }
    return Optional.of(jArray);
  }
}
