package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.io.JsonProc.CKey;
import ch.veltavan.ivy.process.io.JsonProc.NKey;
import ch.veltavan.ivy.process.io.JsonProc.PKey;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Indexes embedded start and end events by their parent connector reference, so outer connectors
 * can be rebound to them.
 */
class EmbeddedEventsRepo {

  private final Map<String, JsonNode> startEvents = new HashMap<>();
  private final Map<String, JsonNode> endEvents = new HashMap<>();

  EmbeddedEventsRepo(Collection<JsonNode> embeddedProcesses) {
    embeddedProcesses.stream()
      .map(node -> node.get(PKey.ELEMENTS))
      .flatMap(EmbeddedEventsRepo::readArray)
      .filter(node -> node.get(NKey.PARENT_CONNECTOR) != null)
      .forEach(evt -> {
        // Only elements that have a parent connector reach this point.
        var parentRef = evt.get(NKey.PARENT_CONNECTOR).asText();
        // A missing type gives null, so the element is stored in neither map; for duplicate
        // references the later event wins.
        var type = Optional.ofNullable(evt.get(NKey.TYPE)).map(JsonNode::asText).orElse(null);
        if (EmbeddedEnd.class.getSimpleName().equals(type)) {
          endEvents.put(parentRef, evt);
        }
        if (EmbeddedStart.class.getSimpleName().equals(type)) {
          startEvents.put(parentRef, evt);
        }
      })
    ;
  }

  /**
   * @param connectorId the concatenated id of source-&gt;target of a connector
   * on the embedded process side
   *
   * @return the referenced embedded-start id as [1] in a out[1] on the embeddee side
   */
  Optional<String> startRef(String connectorId) {
    return evtRef(startEvents.get(connectorId));
  }

  /**
   * @param connectorId the concatenated id of source-&gt;target of a connector
   * on the embedded process side
   *
   * @return the referenced embedded-end id as [1] in a in[1] on the embeddee side
   */
  Optional<String> endRef(String connectorId) {
    return evtRef(endEvents.get(connectorId));
  }

  /**
   * Keeps only the text after the last '-' of the event id, e.g. "a-b-S10" gives "S10"; a null
   * event or missing id gives empty.
   */
  private static Optional<String> evtRef(JsonNode evt) {
    return Optional.ofNullable(evt)
      .map(node -> node.get(CKey.ID))
      .filter(Objects::nonNull)
      .map(JsonNode::asText)
      .map(id -> StringUtils.substringAfterLast(id, "-"));
  }

  /**
   * A missing or non-array node yields no children instead of failing.
   */
  private static Stream<JsonNode> readArray(JsonNode array) {
    if (array == null || !array.isArray()) {
      return Stream.empty();
    }

    var it = array.elements();
    List<JsonNode> children = new ArrayList<>();
    it.forEachRemaining(children::add);
    return children.stream();
  }

}
