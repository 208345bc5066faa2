/*
 * Base for connectors backed by a legacy object. The connected elements are found by querying
 * siblings linked at the tail end (source) or the head end (target), and the first match is
 * wrapped through ProcessElementFactory. Waypoints are read from the arc visual attributes and
 * written by running a position command on the root process's facade. The edge comes from the
 * parent process's diagram.
 */
package ch.veltavan.ivy.process.acl.connector;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.QueryAssistant;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.ZFArcPositionCommand;
import ch.veltavan.ivy.process.acl.HierarchicElementZ;
import ch.veltavan.ivy.process.acl.NodeElementZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

import java.util.List;

/**
 * Legacy ZObject based implementation of {@link Connector} and its sub-interfaces
 */
public abstract class ConnectorZ extends HierarchicElementZ implements Connector {

  public ConnectorZ(ZObject object) {
    super(object);
  }

  @Override
  public NodeElementZ getSource() {
    // true selects the tail end, so the source is the first element linked there, or null.
    return getConnectedProcessElements(true);
  }

  @Override
  public Waypoints getWaypoints() {
    return getVisualAttributes().getWaypoints();
  }

  @Override
  public void setWaypoints(Waypoints points) {
    API.checkNotNull(points, "points"); //$NON-NLS-1$
    // The change goes through a command on the root process's facade rather than through the
    // visual attributes directly.
    new ZFArcPositionCommand(legacyZField, getRootProcess().internal().getZFacade(), points).execute();
  }

  /**
   * The cast is unchecked, so the caller's expected type must match what the factory builds for
   * that object; a mismatch fails only where the result is used.
   */
  protected <T extends BaseElement> T getConnectedProcessElements(boolean previous) {
    List<ZObject> connectedElements = getConnectedLegazyZObjects(previous);
    if (connectedElements.isEmpty()) {
      return null;
    }
    // only the first connected element is taken
    @SuppressWarnings("unchecked")
    T result = (T) ProcessElementFactory.create(connectedElements.get(0));
    return result;
  }

  private List<ZObject> getConnectedLegazyZObjects(boolean previousElements) {
    List<ZObject> nextAsso;
    // The tail marks the element the connector comes from and the head the element it goes to.
    String aspect = previousElements ? Aspects.TAIL : Aspects.HEAD;
    // A fresh facade is built for each lookup, so nothing is cached between calls.
    nextAsso = new QueryAssistant(new ZFacade()).connectedSiblings(legacyZObject, aspect);
    return nextAsso;
  }

  private ArcVisualAttr getVisualAttributes() {
    // This assumes the field's visual attributes are arc attributes, as a connector's are;
    // anything else throws ClassCastException.
    return (ArcVisualAttr) legacyZField.getVisualAttr();
  }

  @Override
  public DiagramEdge getEdge() {
    return getParentProcess().getDiagram().getEdge(this);
  }
  
  @Override
  public String toString() {
    // The result looks like "ConnectorClass:SourceClass->TargetClass", and a missing end leaves
    // its side empty, e.g. "AssociationZ:Start->".
    StringBuilder connector = new StringBuilder();
    connector.append(this.getClass().getSimpleName());
    connector.append(':');
    BaseElement source = getSource();
    if (source != null) {
      connector.append(source.getClass().getSimpleName());
    }
    connector.append("->");
    BaseElement target = getTarget();
    if (target != null) {
      connector.append(target.getClass().getSimpleName());
    }
    return connector.toString();
  }

}
