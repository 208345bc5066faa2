package ch.veltavan.ivy.process.io.restricted.search;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.io.JsonProc.PKey;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.function.Consumer;

/**
 * Walks the elements of a process JSON: each element of the root's "elements" array, and the
 * elements that an embedded sub process nests under its own "elements" array, each element
 * before its nested ones.
 */
public class JsonProcessVisitor
{
  private final JsonNode process;

  public JsonProcessVisitor(JsonNode process)
  {
    API.checkParameterNotNull(process, "process");
    this.process = process;
  }

  public void visitElements(Consumer<JsonNode> visitor)
  {
    API.checkParameterNotNull(visitor, "visitor");
    visitElementsOf(process, visitor);
  }

  private static void visitElementsOf(JsonNode parent, Consumer<JsonNode> visitor)
  {
    JsonNode elements = parent.get(PKey.ELEMENTS);
    if (elements == null || !elements.isArray())
    {
      return;
    }
    for (JsonNode element : elements)
    {
      visitor.accept(element);
      visitElementsOf(element, visitor);
    }
  }
}
