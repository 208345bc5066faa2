/*
 * Replaces each type-wrapping array such as ["Class<java.lang.Integer>", 5] with its inner value,
 * whether it sits inside an array or an object field, while the JsonNodeVisitor walks the tree.
 * After the swap, the same slot is visited again with the inner value, so nested wrappers like
 * ["Class<a>", ["Class<b>", 5]] collapse step by step to 5. Returning true lets the walk go on
 * into the kept node.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.json;

import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.IvyTypeIdResolver;
import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * transforms arrays with types into the inner values
 */
class ArrayTypeCleaner extends JsonNodeVisitor
{
  @Override
  protected boolean visitArrayValue(ArrayNode parent, int index, JsonNode node)
  {
    if (isTypeWrappingArray(node))
    {
      var secondNode = node.get(1);
      parent.set(index, secondNode);
      visitArrayValue(parent, index, secondNode); // descent
    }
    return true;
  }

  /**
   * unwrap JSON node in case of type declaration.
   */
  @Override
  protected boolean visitObjectField(ObjectNode parent, String fieldName, JsonNode node,
          Iterator<String> fieldIterator)
  {
    if (isTypeWrappingArray(node))
    {
      var secondNode = node.get(1);
      parent.set(fieldName, secondNode);
      visitObjectField(parent, fieldName, secondNode, fieldIterator); // descent
    }
    return true;
  }

  /**
   * A wrapper has exactly two elements: a text whose unwrapped type is not blank, then a value
   * node or an array. ["Class<>", 1] is rejected because its type is empty, and a second element
   * that is an object is never unwrapped.
   */
  public static boolean isTypeWrappingArray(JsonNode node)
  {
    if (!node.isArray())
    {
      return false;
    }
    if (node.size() != 2)
    {
      return false;
    }
    var first = node.get(0);
    if (!first.isTextual())
    {
      return false;
    }
    var firstString = first.asText();
    var type = IvyTypeIdResolver.unwrapType(firstString);
    if (StringUtils.isBlank(type))
    {
      return false;
    }
    var second = node.get(1);
    if (second.isValueNode())
    {
      return true;
    }
    if (second.isArray())
    {
      return true;
    }
    return false;
  }

}
