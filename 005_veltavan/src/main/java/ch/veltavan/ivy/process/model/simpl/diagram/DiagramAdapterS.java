/*
 * Builds diagram shapes and edges from the visual data in node and connector schemas. toShape
 * unwraps proxies to reach the schema and the real type, builds bounds from the stored size and
 * center, falling back to a default size and the origin, works out the label offset and picks the
 * shape class. toEdge computes waypoints from the borders of the source and target shapes plus the
 * stored bend points, places the label along them, and converts the target into a shape or an edge
 * by calling back into toShape or toEdge. Label offsets follow separate rules for events,
 * gateways, annotations and activities.
 */
package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramAdapter;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabel;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeVisualData;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.SizeDefaults;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.LabelCalc;
import ch.veltavan.ivy.process.model.diagram.symbol.BaseSymbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.LabelData;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.process.model.proxy.EditableProcessElement;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaNode;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.schema.adapter.visual.ConnectorLabelAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointPosDeltaSchemaAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.SizeAdapter;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;
import ch.veltavan.ivy.process.schema.visual.PointSchema;

import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class DiagramAdapterS implements DiagramAdapter
{

  /**
   * Holds the artefact data and the visual data together, since every shape constructor below
   * takes both.
   */
  private record ShapeData(DiagramArtefactData data, DiagramShape.VisualData visualData)
  {
  }

  /**
   * Shared converters from schema points and sizes to model values.
   */
  private static final PointPosDeltaSchemaAdapter DELTA = new PointPosDeltaSchemaAdapter();
  private static final SizeAdapter SIZE = new SizeAdapter();
  private static final PointAdapter POINT = new PointAdapter();

  @Override
  public DiagramShape toShape(NodeElement node)
  {
    // The schema is null for a null node and for any node that is neither a proxy nor a
    // SchemaNode, and then null is returned.
    var schema = getSchema(node);
    if (schema != null)
    {
      var nodeType = getTypeProxyAware(node);
      var shape = toEmbeddedShape(node, schema.visual);
      // The first matching check wins, so embedded process elements and boundary events get their
      // own shape classes; a type that matches none of the three gives null.
      if (EmbeddedProcessElementS.class.isAssignableFrom(nodeType))
      {
        return new EmbeddedDiagramShape(shape.data(), shape.visualData());
      }
      if (BoundaryEvent.class.isAssignableFrom(nodeType))
      {
        return new BoundaryDiagramShape(shape.data(), shape.visualData());
      }
      if (NodeS.class.isAssignableFrom(nodeType))
      {
        return new DiagramShape(shape.data(), shape.visualData());
      }
    }
    return null;
  }

  private static NodeSchema getSchema(NodeElement node)
  {
    if (node == null)
    {
      return null;
    }
    if (Proxy.isProxyClass(node.getClass()))
    {
      // For a proxy, the schema is read from the element behind the proxy, requested as a
      // SchemaNode.
      SchemaNode sNode = EditableProcessElement.getProxiedElementInternal(node, SchemaNode.class);
      return sNode.getSchema();
    }
    if (node instanceof SchemaNode sNode)
    {
      return sNode.getSchema();
    }
    return null;
  }

  private ShapeData toEmbeddedShape(NodeElement node, NodeShapeSchema visual)
  {
    var visualData = toVisualData(node, visual);
    // The label is computed from the size of the final bounds, so a default size from SizeDefaults
    // also affects the label position.
    var baseData = toData(node, visual.labelOffset, visual.color, visualData.bounds.getSize());
    return new ShapeData(baseData, visualData);
  }

  private static DiagramShape.VisualData toVisualData(NodeElement node, NodeShapeSchema visual)
  {
    var size = Optional.ofNullable(visual.size).map(SIZE::toValue)
            .orElseGet(() -> SizeDefaults.getSize(node));
    var at = Optional.ofNullable(visual.at).map(POINT::toValue).orElse(Position.ORIGIN);
    // The stored point is the center of the shape: the size is applied to empty bounds first, and
    // then the center is moved onto that point.
    var bounds = Bounds.EMPTY.resize(size).moveCenterTo(at);
    // The symbol is built only when the supplier is called, not while the shape is created.
    return new DiagramShape.VisualData(bounds, () -> new DiagramSymbolS(node, visual));
  }

  @Override
  public DiagramEdge toEdge(Connector connector)
  {
    // Only ConnectorS exposes a schema; any other connector implementation gives null.
    if (connector instanceof ConnectorS connectS)
    {
      return toEdge(connector, connectS.getSchema());
    }
    return null;
  }

  private DiagramEdge toEdge(Connector connector, ConnectorSchema schema)
  {
    DiagramShape source = connector.getSource().getShape();
    var target = connector.getTarget();
    // The target may be a node or another connector and is converted in turn; any other kind of
    // target gives null.
    var targetArtefact = toTargetArtefact(target);
    var waypoints = waypoints(schema, source, target);
    // addDefaults writes missing label fields into the connector schema itself, so this conversion
    // also changes the stored label.
    var position = Optional.of(schema.label)
            .map(lbl -> addDefaults(lbl, waypoints))
            .map(new ConnectorLabelAdapter()::toValue)
            .map(EdgeLabel::position)
            .orElse(EdgeLabelPosition.DEFAULT);

    // The label delta is the absolute label position on the final waypoints, given relative to the
    // origin.
    var label = new LabelData(connector.getName(), position.evalAbsolutePositionFor(waypoints).deltaFromOrigin());
    var artefact = new DiagramArtefactData(connector.getParentProcess().getDiagram(),
            connector.getPid(), connector.getClass(), label, schema.color);
    var visual = new EdgeVisualData(waypoints, position);
    return new DiagramEdge(artefact, source, targetArtefact, visual);
  }

  private static Waypoints waypoints(ConnectorSchema schema, DiagramShape source, BaseElement targetElement)
  {
    // The schema's bend points are copied into a new mutable list before Waypoints adds them.
    List<Position> bendPoints = schema.via.stream()
            .map(POINT::toValue)
            .collect(Collectors.toCollection(LinkedList::new));
    var sourcePos = source.getBounds().getCenter();
    if (targetElement instanceof NodeElement targetNode)
    {
      DiagramShape target = targetNode.getShape();
      var targetPos = target.getBounds().getCenter();

      var toTarget = targetPos;
      var fromSource = sourcePos;
      // With bend points present, each border point faces the bend point next to it rather than
      // the opposite center: the source exit faces the first bend point and the target entry faces
      // the last one.
      if (!bendPoints.isEmpty())
      {
        toTarget = bendPoints.get(0);
        fromSource = bendPoints.get(bendPoints.size() - 1);
      }
      sourcePos = baseOf(source).getBorderPosition(toTarget, source.getBounds());
      targetPos = baseOf(target).getBorderPosition(fromSource, target.getBounds());
      return new Waypoints(sourcePos, targetPos)
              .addAll(bendPoints);
    }
    // A target that is not a node ends at the origin (0,0), and the start stays at the source
    // center rather than moving to its border.
    return new Waypoints(sourcePos, new Position(0, 0))
            .addAll(bendPoints);
  }

  private static BaseSymbol baseOf(DiagramShape shape)
  {
    return shape.getStandardElementTypeSymbol().base();
  }

  private DiagramArtefact toTargetArtefact(BaseElement target)
  {
    if (target instanceof NodeElement targetNode)
    {
      return toShape(targetNode);
    }
    else
    if (target instanceof Connector connector)
    {
      return toEdge(connector);
    }
    return null;
  }

  private static DiagramArtefactData toData(HierarchicElement node, PointSchema offset, String color, Size size)
  {
    return toData(node.getParentProcess().getDiagram(), node, offset, color, size);
  }

  private static DiagramArtefactData toData(Diagram diagram, HierarchicElement node, PointSchema offset, String color, Size size)
  {
    var type = getTypeProxyAware(node);
    var delta = toDelta(offset, size, type);
    var label = new LabelData(node.getName(), delta);
    return new DiagramArtefactData(diagram, node.getPid(), type, label, color);
  }

  private static PositionDelta toDelta(PointSchema offset, Size size, Class<? extends BaseElement> type)
  {
    Optional<PositionDelta> deltaVal = Optional.ofNullable(offset).map(DELTA::toValue);
    // Events and gateways without a stored offset get a label centered below the shape, and the
    // rules below are skipped.
    if (deltaVal.isEmpty() && (Event.class.isAssignableFrom(type) || Gateway.class.isAssignableFrom(type)))
    {
      return new LabelCalc(size).bottomCenteredLabel();
    }
    var delta = deltaVal.orElse(PositionDelta.NO_DELTA);
    // Without a size there is nothing to measure against, so the stored offset, or no offset at
    // all, is returned unchanged.
    if (size == null)
    {
      return delta;
    }

    if (ProcessAnnotation.class.isAssignableFrom(type))
    {
      // For annotations the stored offset counts from the south-east point; an offset that already
      // equals that point is kept as it is, and any other offset is added to it.
      var half = new LabelCalc(size).southEast();
      if (delta.equals(half))
      {
        return half;
      }
      return delta.add(half);
    }
    if (Activity.class.isAssignableFrom(type))
    {
      // Activities ignore any stored offset and always use the south-east point of their size.
      return new LabelCalc(size).southEast();
    }
    return delta;
  }

  private static Class<? extends BaseElement> getTypeProxyAware(HierarchicElement element)
  {
    if (Proxy.isProxyClass(element.getClass()))
    {
      // A proxy reports the type of the element behind it, so the type checks see the real model
      // class.
      return EditableProcessElement.getProxiedType(element);
    }
    @SuppressWarnings("unchecked") // process elements are BaseElements
    var schemaType = (Class<? extends BaseElement>) element.getClass();
    return schemaType;
  }

  private ConnectorLabel addDefaults(ConnectorLabel lbl, Waypoints waypoints)
  {
    if (lbl.offset == null)
    {
      // Missing fields are written into the schema label object, so these defaults stay on it
      // after the call.
      lbl.offset = new PointSchema(0, 0);
    }

    if (lbl.segment == null)
    {
      lbl.segment = EdgeLabelPosition.DEFAULT.ratio();
    }

    if (lbl.name == null || lbl.name.isEmpty())
    {
      // An unnamed label is reset to the default segment, overriding any stored segment, and moved
      // one segment further along when the edge has bend points.
      lbl.segment = EdgeLabelPosition.DEFAULT.ratio();
      if (!waypoints.getBendPositions().isEmpty())
      {
        lbl.segment += 1;
      }
    }
    return lbl;
  }
}
