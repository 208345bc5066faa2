package ch.veltavan.ivy.components.visual.awt;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.ivy.process.model.diagram.symbol.ColorStyle;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Color;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Converts the values of the diagram model to their AWT counterparts for drawing.
 */
public final class DiagramToAwtAdapter
{
  private DiagramToAwtAdapter()
  {
  }

  public static Rectangle toRectangle(Bounds bounds)
  {
    return new Rectangle(bounds.getLeftX(), bounds.getTopY(), bounds.getWidth(), bounds.getHeight());
  }

  /**
   * @param waypoints the points of a line
   * @return a polygon through the points in their order
   */
  public static Polygon toPolygon(Waypoints waypoints)
  {
    Polygon polygon = new Polygon();
    for (Position position : waypoints)
    {
      polygon.addPoint(position.getX(), position.getY());
    }
    return polygon;
  }

  /**
   * @param color a color, may be null
   * @return the AWT color with the same parts (alpha included), or null for null
   */
  public static java.awt.Color toColor(Color color)
  {
    if (color == null)
    {
      return null;
    }
    return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
  }

  public static BpmnIconColorStyle toColorStyle(ColorStyle colorStyle)
  {
    return new BpmnIconColorStyle(
            toColor(colorStyle.upperColor()),
            toColor(colorStyle.lowerColor()),
            toColor(colorStyle.borderColor()));
  }
}
