/*
 * Builds predicates that test a text field of a JSON element; every variant reduces to the
 * field-and-filter form at the bottom. isType checks the "type" field against one name or a
 * collection of names.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

public class JCondition {

  public static Predicate<JsonNode> isType(String type) {
    return hasTextFieldValue("type", type);
  }

  public static Predicate<JsonNode> isType(Collection<String> types) {
    return hasTextFieldValue("type", idValue -> types.contains(idValue));
  }

  public static Predicate<JsonNode> hasTextFieldValue(String field, String id) {
    return hasTextFieldValue(field, idValue -> id.equals(idValue));
  }

  /**
   * A missing field or a non-text value never matches, so a numeric 5 is not equal to the string
   * "5".
   */
  public static Predicate<JsonNode> hasTextFieldValue(String field, Predicate<? super String> valueFilter) {
    return element ->
      Optional.ofNullable(element.get(field))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText)
        .filter(valueFilter)
        .isPresent();
  }

}
