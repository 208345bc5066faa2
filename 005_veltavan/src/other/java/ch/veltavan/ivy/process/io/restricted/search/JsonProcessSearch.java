/*
 * Collects the elements of a JSON process tree that pass every filter added so far, visiting them
 * with a visitor. Each filter method ANDs its condition into one accumulated predicate and returns
 * this, so calls chain before a find. With no filter added, every visited element matches, and
 * filters stay in place for later finds.
 */
package ch.veltavan.ivy.process.io.restricted.search;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class JsonProcessSearch {

  private final JsonNode process;
  /**
   * Starts as always-true so the first filter added decides alone.
   */
  private Predicate<JsonNode> filter = node -> true;

  public JsonProcessSearch(JsonNode process) {
    this.process = process;
  }

  public JsonProcessSearch type(String type) {
    return filter(JCondition.isType(type));
  }

  public JsonProcessSearch id(String id) {
    return filter(JCondition.hasTextFieldValue("id", id));
  }

  public JsonProcessSearch config(Predicate<ObjectNode> configFilter) {
    // Elements without a config object never match, whatever the config filter accepts.
    return filter(element -> configOf(element).filter(configFilter).isPresent());
  }

  /**
   * Empty when config is missing or is not a JSON object.
   */
  private static Optional<ObjectNode> configOf(JsonNode element) {
    return Optional.ofNullable(element.get("config"))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast);
  }

  public JsonProcessSearch filter(Predicate<JsonNode> elementFilter) {
    API.checkParameterNotNull(elementFilter, "elementFilter");
    // Conditions only accumulate; none can be removed.
    filter = filter.and(elementFilter);
    return this;
  }

  public List<JsonNode> findElements() {
    var matches = new ArrayList<JsonNode>();
    // Matches are kept in the order the visitor reaches them.
    new JsonProcessVisitor(process).visitElements(element -> {
      if (filter.test(element)) {
        matches.add(element);
      }
    });
    return matches;
  }

  public Optional<JsonNode> findElement() {
    // Runs the full search and takes the first match in visit order.
    var e = findElements();
    if (e.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(e.get(0));
  }
  
  /**
   * Matches without an object config are dropped, so this can yield fewer items than findElements.
   */
  public Stream<ObjectNode> findConfigs() {
    return findElements().stream()
        .map(n -> configOf(n).orElse(null))
        .filter(Objects::nonNull);
  }

}
