/*
 * Copies a diagram shape's layout and appearance to and from a NodeShapeSchema. toSchema records
 * the center point, size, label offset, element description, custom icon URI and color reference.
 * apply writes the same values back onto a shape: it resizes before moving, moves the label
 * through the diagram's operations, and swaps the symbol only when an icon is given. Both
 * directions share hasOffset, so a shape kind that has no label offset written on save also has
 * none read on apply.
 */
package ch.veltavan.ivy.process.io.acl.diagram.shape;

import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.schema.adapter.visual.PointAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointPosDeltaSchemaAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.SizeAdapter;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import java.net.URI;
import java.util.Optional;
import java.util.function.Predicate;

public class ShapeAdapter
{
  private static final SizeAdapter SIZE = new SizeAdapter();
  private static final PointAdapter POINT = new PointAdapter();
  private static final PointPosDeltaSchemaAdapter DELTA = new PointPosDeltaSchemaAdapter();

  public static NodeShapeSchema toSchema(DiagramShape shape)
  {
    Bounds bounds = shape.getBounds();
    var schema = new NodeShapeSchema();
    schema.at = POINT.toSchema(bounds.getCenter());
    schema.size = SIZE.toSchema(bounds.getSize());
    if (hasOffset(shape))
    {
      schema.labelOffset = DELTA.toSchema(shape.getLabel().getPositionDelta());
    }
    schema.description = shape.getElement().getDescription();
    schema.icon = shape.getCustomSymbol()
        .map(URI::toASCIIString)
        .orElse(null);
    schema.color = shape.color().getReference();
    return schema;
  }

  /**
   * Activities and process annotations have no stored label offset; every other shape kind does.
   */
  private static boolean hasOffset(DiagramShape shape)
  {
    return !shape.representsInstanceOf(Activity.class) && !shape.representsInstanceOf(ProcessAnnotation.class);
  }

  public static void apply(DiagramShape shape, NodeShapeSchema schema)
  {
    shape.resize(SIZE.toValue(schema.size));
    shape.moveTo(POINT.toValue(schema.at));
    if (hasOffset(shape))
    {
      PositionDelta delta = DELTA.toValue(schema.labelOffset);
      shape.getDiagram().operate().on(shape).moveLabelTo(delta);
    }
    shape.getElement().setDescription(schema.description);
    // A null or blank icon leaves the current symbol; otherwise the decorator is attached to the
    // element type's standard symbol, and that becomes the shape's symbol.
    Optional.ofNullable(schema.icon)
        .filter(Predicate.not(String::isBlank))
        .map(Decorator::fromUriString)
        .map(decorator -> shape.getStandardElementTypeSymbol().decorator(decorator))
        .ifPresent(shape::changeSymbol);
    shape.color().setReference(schema.color);
  }
}
