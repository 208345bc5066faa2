package ch.veltavan.ivy.process.io.restricted.search;

import ch.veltavan.api.API;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class JsonProcessSearch
{

  private final JsonNode process;
  /**
   * With no filter added, every visited element matches.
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

  public JsonProcessSearch filter(Predicate<JsonNode> elementFilter)
  {
    API.checkParameterNotNull(elementFilter, "elementFilter");
    // Filters combine with AND, so each call narrows the search further.
    this.filter = this.filter.and(elementFilter);
    return this;
  }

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

  public Optional<JsonNode> findElement()
  {
    // The first match is taken in visit order, but the whole process is still visited.
    List<JsonNode> e = findElements();
    if (e.isEmpty())
    {
      return Optional.empty();
    }
    return Optional.of(e.get(0));
  }

}
