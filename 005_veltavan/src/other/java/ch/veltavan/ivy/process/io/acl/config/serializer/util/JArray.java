/*
 * Helpers that turn a JSON array node into a list, either of the raw elements or of the values an
 * item reader produces from them.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;

public class JArray {

  public static List<JsonNode> asList(JsonNode node) {
    // Null, non-array and empty nodes all give an immutable empty list; a non-empty array gives a
    // new mutable list.
    if (node != null && node.isArray() && !node.isEmpty()) {
      ArrayNode jArray = (ArrayNode) node;
      return new ArrayList<>(jArray.elements());
    }
    return List.of();
  }

  public static <T> List<T> asList(JsonNode array, Function<JsonNode, Optional<T>> item) {
    // If the reader returns empty for any item, Optional.get throws NoSuchElementException and no
    // list is produced.
    return asList(array).stream()
            .map(item::apply)
            .map(Optional::get) // every item is expected to be present
            .collect(Collectors.toList());
  }
}
