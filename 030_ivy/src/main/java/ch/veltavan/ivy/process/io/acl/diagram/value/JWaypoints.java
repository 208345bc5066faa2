/*
 * Converts a list of waypoint positions to and from a JSON array. Each element is handled by
 * JPosition.
 */
package ch.veltavan.ivy.process.io.acl.diagram.value;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class JWaypoints implements JsonValueObjectAdapter<List<Position>>
{
  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  @Override
  public Optional<List<Position>> toValue(JsonNode via)
  {
    // The instanceof check also rejects null, so a missing field yields empty rather than an empty
    // list.
    if (!(via instanceof ArrayNode))
    {
      return Optional.empty();
    }
    List<Position> points = new ArrayList<>();
    Iterator<JsonNode> it = via.elements();
    while (it.hasNext())
    {
      // Elements that are not objects are skipped; for example [{"x":1,"y":2}, 5] reads as one
      // point.
      new JPosition().toValue(it.next()).ifPresent(points::add);
    }
    return Optional.of(points);
  }

  @Override
  public Optional<JsonNode> toJson(List<Position> positions)
  {
    // An empty list writes nothing, so the field is omitted. Reading that absent field back yields
    // empty, not an empty list.
    if (positions.isEmpty())
    {
      return Optional.empty();
    }
    ArrayNode via = j.arrayNode(positions.size());
    // Entries for which JPosition gives nothing, such as null positions, are left out of the
    // array.
    positions.stream()
    .map(p -> new JPosition().toJson(p))
    .filter(Optional::isPresent)
    .map(Optional::get)
    .forEach(via::add);

    return Optional.of(via);
  }
}
