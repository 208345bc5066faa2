/*
 * Builds predicates over JSON elements that test whether a named field holds a text value accepted
 * by a check; the type and equality helpers all end up in the last overload.
 */
package ch.veltavan.ivy.process.io.restricted.search;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;

public class JCondition {

  public static Predicate<JsonNode> isType(String type) {
    return hasTextFieldValue("type", type);
  }

  public static Predicate<JsonNode> isType(Collection<String> types) {
    // Membership uses the collection's own contains, so an empty collection matches nothing.
    return hasTextFieldValue("type", idValue -> types.contains(idValue));
  }

  public static Predicate<JsonNode> hasTextFieldValue(String field, String id) {
    return hasTextFieldValue(field, idValue -> id.equals(idValue));
  }

  public static Predicate<JsonNode> hasTextFieldValue(String field, Predicate<? super String> valueFilter) {
    // A missing field or a non-textual one such as a number or object yields false, so the value
    // filter only ever sees real text.
    return element -> Optional.ofNullable(element.get(field))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText)
        .filter(valueFilter).isPresent();
  }

}
