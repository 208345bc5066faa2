/*
 * Applies a JsonMerge merge or reduce to each element of an array against one default item. It
 * returns a new array of the same length and order. The item is deep-copied for each element, so
 * the merger never gets the same default node twice.
 */
package ch.veltavan.ivy.process.io.merge;

import ch.veltavan.ivy.json.merge.JsonMerge;

import java.util.function.UnaryOperator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * Applies JSON Append-Merge or Reduce for each element of an JSON array.
 */
public class ArrayMergeDefault
{
  private final JsonMerge merger;
  
  public ArrayMergeDefault(JsonMerge merger)
  {
    this.merger = merger;
  }
  
  public JsonNode merge(ArrayNode array, JsonNode item)
  {
    // For merge the default copy is passed first and the element second; reduce passes them in the
    // opposite order.
    return apply(array, element -> merger.merge(item.deepCopy(), element));
  }
  
  public JsonNode reduce(ArrayNode array, JsonNode item)
  {
    return apply(array, element -> merger.reduce(element, item.deepCopy()));
  }
  
  private static JsonNode apply(ArrayNode array, UnaryOperator<JsonNode> action)
  {
    // A new array from the same node factory is filled, and the input array is not modified by
    // this method.
    var updated = array.arrayNode();
    for (var element : array)
    {
      updated.add(action.apply(element));
    }
    return updated;
  }
}
