/*
 * Turns a Jackson JSON array into a Java list of its element nodes, optionally reading each
 * element into a value, and treats any non-array input as an empty array.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JArray {

  /**
   * Null, non-array and empty input all give the immutable List.of(); otherwise the result is a
   * new ArrayList with the elements in array order.
   */
  public static List<JsonNode> asList(JsonNode node) {
    if (node == null
        || !node.isArray()
        || node.isEmpty()) {
      return List.of();
    }
    var jArray = (ArrayNode)node;
    List<JsonNode> elements = new ArrayList<>(jArray.size());
    jArray.elements().forEachRemaining(elements::add);
    return elements;
  }

  public static <T> List<T> asList(JsonNode array, Function<JsonNode,Optional<T>> item) {
    // If item returns an empty Optional for any element, Optional::get throws
    // NoSuchElementException.
    List<T> items = asList(array)
            .stream()
            .map(item).map(Optional::get) // every item must be readeable!
            .collect(Collectors.toList());
    return items;
  }

}
