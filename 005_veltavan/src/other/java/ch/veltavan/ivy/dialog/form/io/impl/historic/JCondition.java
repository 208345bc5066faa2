/*
 * Builds predicates that check whether a JSON node has a string field whose value meets a
 * condition, with "type" as the common field. Every overload ends up in the predicate-based
 * hasTextFieldValue.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

import tools.jackson.databind.JsonNode;

/**
 * Java8-like semantic functions to predicate over JSON.
 */
public class JCondition
{

  /**
   * <code>{ "type" : "matches" }</code>
   */
  public static Predicate<JsonNode> isType(String type)
  {
    return hasTextFieldValue("type", type);
  }
  
  public static Predicate<JsonNode> isType(Collection<String> types)
  {
    // Matches when the collection contains the node's type string.
    return hasTextFieldValue("type", types::contains);
  }

  /**
   * <code>{ "myField" : "matches" }</code>
   */
  public static Predicate<JsonNode> hasTextFieldValue(String field, String id)
  {
    return hasTextFieldValue(field, id::equals);
  }

  /**
   * <code>{ "myField" : "matches" }</code>
   */
  public static Predicate<JsonNode> hasTextFieldValue(String field, Predicate<? super String> valueFilter)
  {
    // A missing field or a non-string value gives false, so {"type": 5} fails isType("5").
    return element ->
        Optional.ofNullable(element.get(field))
        .filter(JsonNode::isString)
        .map(JsonNode::asString)
        .filter(valueFilter)
        .isPresent();
  }

}
