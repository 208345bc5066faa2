/*
 * Finds elements in a JSON process by composing predicates. Each builder call ANDs one more
 * condition onto a shared filter. The find methods then walk the process with JsonProcessVisitor
 * and collect the elements that pass. Later find calls see every condition added so far.
 */
package ch.veltavan.ivy.process.io.restricted.search;

import ch.veltavan.api.API;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class JsonProcessSearch
{

  private final JsonNode process;
  /**
   * The filter accepts everything until a condition is added, so a search with no conditions
   * returns every visited element.
   */
  private Predicate<JsonNode> filter = e -> true;

  public JsonProcessSearch(JsonNode process)
  {
    this.process = process;
  }

  public JsonProcessSearch type(String type)
  {
    return this.filter(JCondition.isType(type));
  }

  public JsonProcessSearch id(String id)
  {
    return this.filter(JCondition.hasTextFieldValue("id", id));
  }

  public JsonProcessSearch config(Predicate<ObjectNode> configFilter)
  {
    return this.filter(element -> configOf(element).filter(configFilter).isPresent());
  }

  private static Optional<ObjectNode> configOf(JsonNode element)
  {
    return Optional.ofNullable(element.get("config"))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast);
  }

  /**
   * The builder itself changes and is returned, so type("EMail").id("x") requires both conditions.
   * Reusing one instance keeps the earlier conditions.
   */
  public JsonProcessSearch filter(Predicate<JsonNode> elementFilter)
  {
    API.checkParameterNotNull(elementFilter, "elementFilter");
    this.filter = this.filter.and(elementFilter);
    return this;
  }

  /**
   * Matches keep the visitor's visiting order; with no match the list is empty, never null.
   */
  public List<JsonNode> findElements()
  {
    List<JsonNode> matches = new ArrayList<>();
    new JsonProcessVisitor(process)
      .visitElements(element ->
      {
        if (filter.test(element))
        {
          matches.add(element);
        }
      });
    return matches;
  }

  /**
   * Runs the full search and takes the first match in visiting order, so it costs as much as
   * findElements.
   */
  public Optional<JsonNode> findElement()
  {
    List<JsonNode> e = findElements();
    if (e.isEmpty())
    {
      return Optional.empty();
    }
    return Optional.of(e.get(0));
  }

  /**
   * Matches whose config is missing or not an object add nothing to the stream.
   */
  public Stream<ObjectNode> findConfigs()
  {
    return findElements().stream()
        .flatMap(n -> configOf(n).stream());
  }
}
