/*
 * Queries the components of a form JSON with a mutable filter. type, cid, config and filter each
 * AND one more condition into the shared predicate and return this same instance, so calls chain
 * and further calls on a reused search narrow it again. The find methods walk the form through
 * JsonFormVisitor.visitComponents and keep the matching components in visit order.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class JsonFormSearch {

  private final JsonNode form;
  /**
   * Starts as always-true so a search without conditions returns every component and and-chaining
   * has a base.
   */
  private Predicate<JsonNode> filter = e -> true;

  public JsonFormSearch(JsonNode form) {
    this.form = form;
  }

  public JsonFormSearch type(String type) {
    return filter(JCondition.isType(type));
  }

  public JsonFormSearch cid(String cid) {
    return filter(JCondition.hasTextFieldValue("cid", cid));
  }

  public JsonFormSearch config(Predicate<ObjectNode> config) {
    // Components without an object "config" fail this condition.
    return filter(element -> configOf(element).filter(config).isPresent());
  }

  private static Optional<ObjectNode> configOf(JsonNode e) {
    return Optional.ofNullable(e.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast);
  }

  public JsonFormSearch filter(Predicate<JsonNode> filter) {
    this.filter = this.filter.and(filter);
    return this;
  }

  public List<JsonNode> findElements() {
    List<JsonNode> matches = new ArrayList<>();
    new JsonFormVisitor(form).visitComponents(e -> {
      if (filter.test(e)) {
        matches.add(e);
      }
    });
    return matches;
  }

  public Optional<JsonNode> findElement() {
    List<JsonNode> e = findElements();
    if (e.isEmpty()) {
      return Optional.empty();
    }
    // Returns the first match in visit order; later matches are still collected and then ignored.
    return Optional.of(e.get(0));
  }

  /**
   * Matching components whose "config" is absent or not an object are dropped from the stream.
   */
  public Stream<ObjectNode> findConfigs() {
    return findElements().stream()
      .map(n -> configOf(n).orElse(null))
      .filter(Objects::nonNull);
  }

}
