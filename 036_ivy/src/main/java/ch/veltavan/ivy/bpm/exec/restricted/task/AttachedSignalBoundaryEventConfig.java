/*
 * Turns the signal boundary events attached to an element into a read-only list of
 * SignalDefinition objects. Each definition pairs an event's signal code with its pid. The list is
 * built once in the constructor, and getSignalEvents returns that same list.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("restriction")
public class AttachedSignalBoundaryEventConfig {

  private final List<SignalDefinition> signalEvents;

  public AttachedSignalBoundaryEventConfig(List<SignalBoundaryEvent> events) {
    signalEvents = getSignalDefinition(events);
  }

  public List<SignalDefinition> getSignalEvents() {
    return signalEvents;
  }

  private static List<SignalDefinition> getSignalDefinition(List<SignalBoundaryEvent> events) {
    // Empty input gives the shared empty list, and other input is wrapped as unmodifiable, so
    // callers can never change the stored list.
    if (events.isEmpty()) {
      return Collections.emptyList();
    }
    List<SignalDefinition> eventCodes = new ArrayList<>();
    for (SignalBoundaryEvent signalEvent : events) {
      eventCodes.add(new SignalDefinition(signalEvent.getSignalCode(), signalEvent.getPid()));
    }
    return Collections.unmodifiableList(eventCodes);
  }
}
