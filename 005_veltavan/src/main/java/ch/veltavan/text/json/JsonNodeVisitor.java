package ch.veltavan.text.json;

import java.util.Iterator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Walks a JSON tree depth first and lets subclasses look at or change each object field and array
 * value on the way. A visit method that returns false keeps the walk from descending into that
 * value.
 */
public abstract class JsonNodeVisitor
{
  /**
   * Visits the node: an object with {@link #visitObjectNode(ObjectNode)}, an array with
   * {@link #visitArrayNode(ArrayNode)}, any other node with {@link #visitLeaf(JsonNode)}.
   */
  public void visitNode(JsonNode node)
  {
    if (node instanceof ObjectNode object)
    {
      visitObjectNode(object);
    }
    else if (node instanceof ArrayNode array)
    {
      visitArrayNode(array);
    }
    else if (node != null)
    {
      visitLeaf(node);
    }
  }

  /**
   * Called for each node that is neither an object nor an array, e.g. a text or a number.
   */
  protected void visitLeaf(JsonNode node)
  {
  }

  /**
   * Visits each field of the object with
   * {@link #visitObjectField(ObjectNode, String, JsonNode, Iterator)} and then descends into the
   * field's (possibly replaced) value.
   */
  protected void visitObjectNode(ObjectNode object)
  {
    Iterator<String> fieldNames = object.fieldNames();
    while (fieldNames.hasNext())
    {
      String fieldName = fieldNames.next();
      if (visitObjectField(object, fieldName, object.get(fieldName), fieldNames))
      {
        visitNode(object.get(fieldName));
      }
    }
  }

  /**
   * Called for each field of an object.
   *
   * @param fieldIterator iterates over the field names of the parent; its remove() removes the
   *          current field
   * @return true to descend into the field's value
   */
  protected boolean visitObjectField(ObjectNode parent, String fieldName, JsonNode node,
          Iterator<String> fieldIterator)
  {
    return true;
  }

  /**
   * Visits each value of the array with {@link #visitArrayValue(ArrayNode, int, JsonNode)} and then
   * descends into the (possibly replaced) value.
   */
  protected void visitArrayNode(ArrayNode array)
  {
    for (int index = 0; index < array.size(); index++)
    {
      if (visitArrayValue(array, index, array.get(index)))
      {
        visitNode(array.get(index));
      }
    }
  }

  /**
   * Called for each value of an array.
   *
   * @return true to descend into the value
   */
  protected boolean visitArrayValue(ArrayNode parent, int index, JsonNode node)
  {
    return true;
  }
}
