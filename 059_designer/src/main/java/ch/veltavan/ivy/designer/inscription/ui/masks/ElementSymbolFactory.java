/*
 * Renders preview images for process elements: node types as their BPMN icon in the given colour
 * style, and edge types as a short horizontal arc with its tail and head. createSymbol picks one
 * of the two by checking the visual attribute's type. Edges are drawn in the theme's foreground
 * colour on a transparent ARGB image.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.awtExt.bpmnIcons.SwtThemeBridge;
import ch.veltavan.awtExt.icons.BpmnIcon;
import ch.veltavan.ivy.components.ArcType;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.visual.awt.AwtArcShapeFactory;
import ch.veltavan.ivy.components.visual.awt.DiagramToAwtAdapter;
import ch.veltavan.ivy.components.visual.awt.SymbolToIconAdapter;
import ch.veltavan.ivy.process.model.diagram.symbol.ColorStyle;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.eclipse.core.resources.IProject;

/**
 * Element symbol generator, creates an image with symbols for node/edge types
 */
class ElementSymbolFactory
{

  /**
   * Creates symbol image for element with node/edge type.
   * 
   * @param visualAttribute visual attributes that contains type and colors of node/edge
   * @param projectSupplier provides project for element resources
   * @return generated symbol image
   */
  static BufferedImage createSymbol(VisualAttr visualAttribute, Supplier<IProject> projectSupplier)
  {
    // Any attribute that is not a NodeVisualAttr is cast to ArcVisualAttr and drawn as an edge.
    if (visualAttribute instanceof NodeVisualAttr)
    {
      return drawNodeWithSymbol(visualAttribute.getSymbol(), 
              visualAttribute.getColorStyle(), projectSupplier);
    }
    else
    {
      return drawEdge((ArcVisualAttr) visualAttribute);
    }
  }

  static BufferedImage drawNodeWithSymbol(Symbol symbol, ColorStyle colorStyle, Supplier<IProject> projectSupplier)
  {
    BpmnIcon bpmnIcon = SymbolToIconAdapter.toIcon(symbol, projectSupplier);
    BpmnIconColorStyle style = DiagramToAwtAdapter.toColorStyle(colorStyle);
    Icon icon = bpmnIcon.getIcon(style);

    // The image is 10 pixels larger in each dimension than the icon, and the icon is painted at
    // (7,7), which leaves 7 pixels of margin top-left and 3 bottom-right; a 30x30 icon gives a
    // 40x40 image with the icon covering 7 to 37.
    int sizeOffset = 10;
    BufferedImage bi = new BufferedImage(icon.getIconWidth() + sizeOffset, 
            icon.getIconHeight() + sizeOffset, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = bi.createGraphics();

    int iconOffset = 7;
    icon.paintIcon(null, graphics, iconOffset, iconOffset);
    // The graphics context is disposed here because the image does not manage it.
    graphics.dispose();
    return bi;
  }

  private static BufferedImage drawEdge(ArcVisualAttr visualAttr)
  {
    // The copy leaves the caller's attribute unchanged when the waypoints are replaced below.
    var visual = new ArcVisualAttr(ArcType.PULL);
    visual.copyFrom(visualAttr);
    Bounds bounds = new Bounds(Position.ORIGIN, new Size(46, 34));
    // The waypoints run 5 pixels in from the middle of the left and right edges of the 46x34 box,
    // so the line is horizontal at y 17 from x 5 to x 41.
    var waypoints = new Waypoints(
            bounds.getCenterLeft().shift(new PositionDelta(5, 0)),
            bounds.getCenterRight().shift(new PositionDelta(-5, 0)));
    visual.setWaypoints(waypoints);

    var bi = new BufferedImage(bounds.getWidth(),
            bounds.getHeight(), BufferedImage.TYPE_INT_ARGB);

    Graphics2D g2d = bi.createGraphics();
    Color color = SwtThemeBridge.getThemeForegroundColor();
    g2d.setPaint(color);

    // Line, then tail, then head, so the white-filled end shapes cover the line where they overlap
    // it.
    drawLine(visual, g2d);
    drawTail(visual, g2d, color);
    drawHead(visual, g2d, color);

    g2d.dispose();
    return bi;
  }

  private static void drawLine(ArcVisualAttr visual, Graphics2D g2d)
  {
    // Drawing on a copy of the graphics keeps the dashed stroke from affecting the tail and head
    // outlines drawn afterwards.
    Graphics graphicsForLine = g2d.create();

    if (visual.getDashPattern() != null)
    {
      ((Graphics2D) graphicsForLine).setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
              BasicStroke.JOIN_MITER, 10.0f, visual.getDashPattern(), 0.0f));
    }
    Polygon p = DiagramToAwtAdapter.toPolygon(visual.getWaypoints());
    graphicsForLine.drawPolyline(p.xpoints, p.ypoints, p.npoints);
    graphicsForLine.dispose();
  }

  private static void drawTail(ArcVisualAttr visual, Graphics2D g2d, Color color)
  {
    Shape tail = AwtArcShapeFactory.createTail(visual);
    // Arc types without a tail return null and are skipped; the shape is filled white and then
    // outlined in the line colour.
    if (tail != null)
    {
      g2d.setColor(Color.white);
      g2d.fill(tail);
      g2d.setColor(color);
      g2d.draw(tail);
    }
  }

  private static void drawHead(ArcVisualAttr visual, Graphics2D g2d, Color color)
  {
    Shape head = AwtArcShapeFactory.createHead(visual);
    // As with the tail, a null head draws nothing; otherwise it gets a white fill under an outline
    // in the line colour.
    if (head != null)
    {
      g2d.setColor(Color.white);
      g2d.fill(head);
      g2d.setColor(color);
      g2d.draw(head);
    }
  }
}
