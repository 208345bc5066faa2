/*
 * Sequence flow connector backed by a legacy object. Its condition, source expression and target
 * variable are stored as string aspects. Embedded start and end events are reached through port
 * subnodes: the head port for starts and the tail port for other events. Each port's graph
 * neighbours are then checked against the event or wrapped into one.
 */
package ch.veltavan.ivy.process.acl.connector;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.NodeElementZ;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.Optional;

/**
 * Legacy ZObject based implementation of
 * {@link SequenceFlow}
 */
public class SequenceFlowZ extends ConnectorZ implements SequenceFlow {

  public SequenceFlowZ(ZObject object) {
    super(object);
  }

  @Override
  public NodeElementZ getTarget() {
    // The first element linked at the head end, or null when nothing is linked.
    return getConnectedProcessElements(false);
  }

  @Override
  public String getCondition() {
    return findAspect(Aspects.OUT_COND);
  }

  @Override
  public void setCondition(String condition) {
    // Setting a condition also overwrites the source expression with the "in" variable name,
    // replacing any value set through setSourceVariableName.
    setAspect(Aspects.EXPR, IvyScriptProcessVariables.IN.getVariableName());
    setAspect(Aspects.OUT_COND, condition);
  }

  @Override
  public String getTargetVariableName() {
    return findAspect(Aspects.VAR);
  }

  @Override
  public void setTargetVariableName(String variableName) {
    setAspect(Aspects.VAR, variableName);
  }

  @Override
  public String getSourceVariableName() {
    // The source variable and the condition setter share the EXPR aspect, so a later setCondition
    // replaces this value.
    return findAspect(Aspects.EXPR);
  }

  @Override
  public void setSourceVariableName(String variableName) {
    setAspect(Aspects.EXPR, variableName);
  }

  @Override
  public boolean isConnnectedTo(EmbeddedEvent embeddedEvent) {
    // The port is chosen by event kind, so a start event is only found on the head port.
    var port = getConnectionPort(embeddedEvent);
    var facade = new ZFacade();
    for (var neighbor : facade.neighborsOf(port)) {
      // Compares each neighbour with the event's own legacy object; any one match is enough.
      if (neighbor.equals(LegacyAPI.of(embeddedEvent).getZObject())) {
        return true;
      }
    }
    return false;
  }

  private ZObject getConnectionPort(EmbeddedEvent embeddedEvent) {
    return getConnectionPort(aspectOf(embeddedEvent));
  }

  private static String aspectOf(EmbeddedEvent embeddedEvent) {
    // Starts map to the head port; every other embedded event, including end events, maps to the
    // tail port.
    if (embeddedEvent instanceof EmbeddedStart) {
      return Aspects.HEAD;
    }
    return Aspects.TAIL;
  }

  @Override
  public Optional<EmbeddedEvent> getEmbeddedSource() {
    return neighborOf(getConnectionPort(Aspects.TAIL));
  }

  @Override
  public Optional<EmbeddedEvent> getEmbeddedTarget() {
    return neighborOf(getConnectionPort(Aspects.HEAD));
  }

  private ZObject getConnectionPort(String aspect) {
    // The port is the subnode held in whichever field of the object's class carries the given
    // aspect.
    var portField = legacyZObject.getZClass().fieldWithAspect(aspect);
    var port = legacyZObject.findSubnode(portField);
    return port;
  }

  private static Optional<EmbeddedEvent> neighborOf(ZObject port) {
    for (var neighbor : new ZFacade().neighborsOf(port)) {
      // The first neighbour the factory turns into a non-null event wins, and later neighbours are
      // ignored.
      EmbeddedEvent evt = ProcessElementFactory.create(neighbor);
      if (evt != null) {
        return Optional.of(evt);
      }
    }
    return Optional.empty();
  }

}
