/*
 * Indexes the start and end events inside embedded processes by the connector of the enclosing
 * process they are bound to, and answers lookups with the part of the event's ID after its last
 * hyphen. The constructor fills both maps once from the inner elements, and startRef and endRef
 * only read them.
 */
package ch.veltavan.ivy.process.io.build.z;

import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Allows various embedded connector-IDs to be linked to a start or end-event
 * of an embedded process.
 */
public class EmbeddedEventsRepo {

  /**
   * Keyed by the inner element's parentConnector. An element whose type is both an EmbeddedEnd and
   * an EmbeddedStart lands in both maps, and a later element with the same connector replaces an
   * earlier one.
   */
  private final Map<String, NodeSchema> startEvents = new HashMap<>();
  private final Map<String, NodeSchema> endEvents = new HashMap<>();

  public EmbeddedEventsRepo(Set<EmbeddedNodeSchema> embeddedProcesses) {
    embeddedProcesses.stream()
      .flatMap(embedder -> embedder.getElements().stream())
      .filter(inner -> inner.parentConnector != null)
      .forEach(evt-> {
        String parentRef = evt.parentConnector;
        if (EmbeddedEnd.class.isAssignableFrom(evt.type)) {
          endEvents.put(parentRef, evt);
        }        
        if (EmbeddedStart.class.isAssignableFrom(evt.type)) {
          startEvents.put(parentRef, evt);
        }
      });
  }
  
  Optional<String> startRef(String connectorId) {
    return evtRef(startEvents.get(connectorId));
  }
  
  Optional<String> endRef(String connectorId) {
    return evtRef(endEvents.get(connectorId));
  }

  /**
   * Returns empty when no event is registered for the connector; otherwise an ID such as "A1-S10"
   * yields "S10".
   */
  private static Optional<String> evtRef(NodeSchema evt) {
    return Optional.ofNullable(evt)
      .map(NodeSchema::getId)
      .filter(Objects::nonNull)
      .map(id -> StringUtils.substringAfterLast(id, "-"));
  }
}
