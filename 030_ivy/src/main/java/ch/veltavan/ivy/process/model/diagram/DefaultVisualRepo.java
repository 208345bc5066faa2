package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;
import java.util.Objects;

/**
 * Base of the diagrams: finds the shapes and edges of the elements of one process level. The
 * diagram views are built on every call from the current elements, through the
 * {@link DiagramAdapter} of the process model implementation; nothing is cached.
 */
public abstract class DefaultVisualRepo {

  private final BaseProcess process;
  private final DiagramAdapter adapter;

  protected DefaultVisualRepo(BaseProcess process, DiagramAdapter adapter) {
    API.checkParameterNotNull(process, "process");
    API.checkParameterNotNull(adapter, "adapter");
    this.process = process;
    this.adapter = adapter;
  }

  /**
   * @param pid id of a node element of this process level
   * @return the node element, or null if this level has none with that id
   */
  protected NodeElement getElement(PID pid) {
    return findOne(NodeElement.class, pid);
  }

  public DiagramShape getShape(PID pid) {
    return adapter.toShape(getElement(pid));
  }

  public DiagramShape getShape(NodeElement element) {
    return adapter.toShape(element);
  }

  public BoundaryDiagramShape getShape(BoundaryEvent boundaryEvent) {
    return (BoundaryDiagramShape) adapter.toShape(boundaryEvent);
  }

  public DiagramEdge getEdge(PID pid) {
    return adapter.toEdge(findOne(Connector.class, pid));
  }

  public DiagramEdge getEdge(Connector connector) {
    return adapter.toEdge(connector);
  }

  /**
   * @param element an element of this process level
   * @return the shape of a node element, the edge of a connector, else null
   */
  public DiagramArtefact getArtefact(BaseElement element) {
    if (element instanceof NodeElement node) {
      return adapter.toShape(node);
    }
    if (element instanceof Connector connector) {
      return adapter.toEdge(connector);
    }
    return null;
  }

  /**
   * @return the shapes of the node elements of this process level, in element order
   */
  public List<DiagramShape> getShapes() {
    return process.getElements().stream()
            .filter(NodeElement.class::isInstance)
            .map(element -> adapter.toShape((NodeElement) element))
            .filter(Objects::nonNull)
            .toList();
  }

  /**
   * @return the edges of the connectors of this process level, in element order
   */
  public List<DiagramEdge> getEdges() {
    return process.getElements().stream()
            .filter(Connector.class::isInstance)
            .map(element -> adapter.toEdge((Connector) element))
            .filter(Objects::nonNull)
            .toList();
  }

  private <T extends BaseElement> T findOne(Class<T> type, PID pid) {
    if (pid == null) {
      return null;
    }
    return process.getElements().stream()
            .filter(type::isInstance)
            .filter(element -> pid.equals(element.getPid()))
            .map(type::cast)
            .findFirst()
            .orElse(null);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [" + process.getPid() + "]";
  }

}
