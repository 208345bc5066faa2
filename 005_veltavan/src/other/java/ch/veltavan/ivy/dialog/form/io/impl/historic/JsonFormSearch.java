/*
 * Builder-style query over all of a form's components. Each call to type, cid, config or filter
 * ANDs another predicate onto the accumulated filter. The find methods run a JsonFormVisitor walk
 * and collect matches in visit order, parents before nested children. Filters build up on the
 * instance, so reusing a search adds restrictions instead of replacing them.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Query JSON forms.
 *
 * @implNote built on top of {@link JsonFormVisitor}, which goes through all
 *           components of the form including nested ones.
 */
public class JsonFormSearch
{
  private final JsonNode form;
  /**
   * Starts as always-true, so a search with no filters returns every visited component.
   */
  private Predicate<JsonNode> filter = element -> true;

  public JsonFormSearch(JsonNode form)
  {
    this.form = form;
  }

  public JsonFormSearch type(String type)
  {
    return filter(JCondition.isType(type));
  }

  public JsonFormSearch cid(String cid)
  {
    return filter(JCondition.hasTextFieldValue("cid", cid));
  }

  public JsonFormSearch config(Predicate<ObjectNode> configFilter)
  {
    return filter(element -> 
        configOf(element)
          .filter(configFilter)
          .isPresent());
  }

  private static Optional<ObjectNode> configOf(JsonNode element)
  {
    // A "config" that is missing or not an object yields empty, which makes config-based filters
    // reject the element.
    return Optional
      .ofNullable(element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast);
  }

  public JsonFormSearch filter(Predicate<JsonNode> elementFilter)
  {
    this.filter = this.filter.and(elementFilter);
    // Mutates this search and returns it for chaining.
    return this;
  }

  public List<JsonNode> findElements()
  {
    List<JsonNode> matches = new ArrayList<>();
    new JsonFormVisitor(form).visitComponents(element -> {
      if (filter.test(element))
      {
        matches.add(element);
      }
    });
    return matches;
  }

  /**
   * Still walks the full tree, then takes the first match in pre-order.
   */
  public Optional<JsonNode> findElement()
  {
    List<JsonNode> elements = findElements();
    if (elements.isEmpty())
    {
      return Optional.empty();
    }
    return Optional.of(elements.get(0));
  }

  public Stream<ObjectNode> findConfigs()
  {
    // Drops matches whose config is missing or not an object.
    return findElements().stream()
      .map(n -> configOf(n).orElse(null))
      .filter(Objects::nonNull);
  }

}
