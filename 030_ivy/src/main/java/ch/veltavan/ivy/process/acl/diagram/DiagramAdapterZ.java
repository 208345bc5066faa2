/*
 * Converts process model nodes and connectors into diagram shape and edge values. Bounds, label
 * positions and waypoints are taken from the legacy field's visual attributes. Every artefact
 * shares data built the same way: the parent diagram, the pid, the real type (with editable
 * proxies unwrapped), the label and the colour reference. Edges are built recursively, because a
 * connector's target may itself be a connector, which then becomes a nested edge.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.DiagramAdapter;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeVisualData;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.LabelData;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.proxy.EditableProcessElement;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.lang.reflect.Proxy;

public class DiagramAdapterZ implements DiagramAdapter {

  @Override
  public DiagramShape toShape(NodeElement node) {
    // Null yields null, so an edge whose source is missing gets a null source shape instead of
    // failing.
    if (node == null) {
      return null;
    }
    // This assumes a node's visual attributes are node attributes; other kinds throw
    // ClassCastException.
    var visualAttr = (NodeVisualAttr) LegacyAPI.of(node).getZObject().getField().getVisualAttr();
    DiagramShape.VisualData visualData = toVisual(node, visualAttr);
    var data = toData(node);
    // Embedded elements are checked before boundary events, and anything else becomes a plain
    // shape.
    if (node instanceof EmbeddedProcessElement) {
      return new EmbeddedDiagramShape(data, visualData);
    }
    if (node instanceof BoundaryEvent) {
      return new BoundaryDiagramShape(data, visualData);
    }
    return new DiagramShape(data, visualData);
  }

  @Override
  public DiagramEdge toEdge(Connector connection) {
    if (connection == null) {
      return null;
    }
    // The target goes through toShapeOrEdge, so a chain of connectors targeting connectors builds
    // one nested edge per link.
    return new DiagramEdge(
        toData(connection),
        toShape(connection.getSource()),
        toShapeOrEdge(connection.getTarget()),
        toVisual(connection));
  }

  /**
   * A connector may target another connector, which then becomes an edge artefact; any other
   * target gives null.
   */
  private DiagramArtefact toShapeOrEdge(BaseElement target) {
    if (target instanceof NodeElement targetNode) {
      return toShape(targetNode);
    }
    if (target instanceof Connector connector) {
      return toEdge(connector);
    }
    return null;
  }

  private DiagramShape.VisualData toVisual(NodeElement node, NodeVisualAttr visualAttr) {
    Bounds bounds = visualAttr.getBounds();
    var symbols = new SymbolsZ(node, visualAttr);
    // The symbols object is created once here and returned by the supplier on every call.
    return new DiagramShape.VisualData(bounds, () -> symbols);
  }

  private static DiagramArtefactData toData(HierarchicElement element) {
    return new DiagramArtefactData(
        element.getParentProcess().getDiagram(),
        element.getPid(),
        getTypeProxyAware(element),
        toLabelData(element),
        getColorRef(element));
  }

  private static Class<? extends BaseElement> getTypeProxyAware(HierarchicElement element) {
    // For editable proxies, the proxied model type is reported instead of the generated proxy
    // class, so artefact types stay comparable.
    if (Proxy.isProxyClass(element.getClass())) {
      return EditableProcessElement.getProxiedType(element);
    }
    return element.getClass();
  }

  private static LabelData toLabelData(HierarchicElement element) {
    ZField legacyField = LegacyAPI.of(element).getZObject().getField();
    var legacyVisual = legacyField.getVisualAttr();
    var relativeLabelPos = relativeLabelPositionOf(legacyVisual);
    return new LabelData(element.getName(), relativeLabelPos);
  }

  private static PositionDelta relativeLabelPositionOf(VisualAttr legacyVisual) {
    if (legacyVisual instanceof ArcVisualAttr arcVisualAttr) {
      // Arc attributes keep an absolute label position, which is turned into a delta from the
      // origin; node attributes already store a relative one.
      return arcVisualAttr.getAbsoluteLabelPosition().deltaFromOrigin();
    }
    return legacyVisual.getRelativeLabelPosition();
  }

  private static EdgeVisualData toVisual(Connector connection) {
    ZField legacyField = LegacyAPI.of(connection).getZObject().getField();
    // A connector's field is expected to hold arc attributes, which supply the waypoints and the
    // label position along the arc.
    var legacyVisual = (ArcVisualAttr) legacyField.getVisualAttr();
    return new EdgeVisualData(legacyVisual.getWaypoints(), legacyVisual.getArcLabelPosition());
  }

  private static String getColorRef(HierarchicElement element) {
    if (element instanceof BaseElementZ baseZ) {
      // A missing colour aspect, or an element that is not a BaseElementZ, gives an empty
      // reference rather than null.
      return baseZ.attributes().get(Aspects.COLOR).orElse("");
    }
    return "";
  }

}
