/*
 * Resizes a diagram element so its name text fits and positions the label inside it, expressed as
 * editor commands. Text is measured with a styled-text view, padded, snapped to a 16-pixel step
 * and kept at least the default size. It is then adjusted to respect a per-class west margin and
 * icon zones. The resulting dimension, foot, label and arc updates are collected in order and are
 * either returned or run immediately.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.ArcSegregator;
import ch.veltavan.ivy.components.visual.DefaultArcComputerZ;
import ch.veltavan.ivy.components.visual.ZFArcRepositionCommand;
import ch.veltavan.ivy.components.visual.ZFDimensionCommand;
import ch.veltavan.ivy.components.visual.ZFFieldFootCommand;
import ch.veltavan.ivy.components.visual.ZFLabelPositionCommand;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.model.NodeType;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.text.View;

public class ElementMoveUtil {

  private static final int SNAP_STEP_SIZE = 16;

  /**
   * Runs the wrap commands at once, in the order they were built.
   */
  public static void wrapText(ZFacade zFacade, ZField field, Dimension defaultElementSize) {
    Enumeration<ZFacadeCommand> createWrapTextCommands = createWrapTextCommands(zFacade, field, defaultElementSize);
    while (createWrapTextCommands.hasMoreElements()) {
      createWrapTextCommands.nextElement().execute();
    }
  }

  /**
   * Builds the commands without executing them. A dimension change and rescaled feet are added
   * only when the size actually changes; then the label position is always added, followed by an
   * arc reposition for each arc sibling so connections follow the new shape.
   */
  public static Enumeration<ZFacadeCommand> createWrapTextCommands(ZFacade zFacade, ZField field,
          Dimension defaultElementSize) {
    ZClass zClass = field.getZClass();
    Vector<ZFacadeCommand> commands = new Vector<ZFacadeCommand>();

    ElementInfoAccess xmlAcc = field.getXMLAccessObject();
    ElementMoveUtil.WrappingComponentSize wrappingComponentSize =
            ElementMoveUtil.getWrappingComponentSize(zClass,
                    xmlAcc.getName(),
                    xmlAcc.getNameStyle(),
                    defaultElementSize);

    if (wrappingComponentSize == null) {
      return commands.elements();
    }

    Dimension newDim = wrappingComponentSize.componentDimension;
    Dimension oldDim = field.getVisualAttr().getDimension();
    if (!newDim.equals(oldDim)) {
        commands.addElement(new ZFDimensionCommand(field, newDim, zFacade));
        repositionFeet(field, oldDim, newDim, zFacade, commands);
    }
    commands.addElement(new ZFLabelPositionCommand(field, new PositionDelta(wrappingComponentSize.labelPosition.x, wrappingComponentSize.labelPosition.y), zFacade));
    for (ZField fld : ArcSegregator.getArcSiblings(field)) {
        commands.add(new ZFArcRepositionCommand(fld, new DefaultArcComputerZ(zFacade), zFacade));
    }

    return commands.elements();
  }

  static WrappingComponentSize getWrappingComponentSize(ZClass zClass, String name, String nameStyle,
          Dimension defaultElementSize) {
    View textView = StyledTextUtil.createView(name, nameStyle, 1.0);
    int textWidth = (int) textView.getPreferredSpan(View.X_AXIS);
    int textHeight = (int) textView.getPreferredSpan(View.Y_AXIS);
    // Four pixels of padding go around the text before snapping; the default size then acts as a
    // floor, never a cap.
    int elementWidth = GridUtil.getElementSnapWidth(textWidth + 4, SNAP_STEP_SIZE);
    int elementHeight = GridUtil.getElementSnapHeight(textHeight + 4, SNAP_STEP_SIZE);
    Dimension newElementSize = new Dimension(Math.max(elementWidth, defaultElementSize.width),
            Math.max(elementHeight, defaultElementSize.height));
    // The label position is the text's top-left corner relative to the element centre, so the text
    // starts out centred.
    Point labelPositionRelativeToCenter = new Point(-textWidth / 2, -textHeight / 2);
    Margin margin = new Margin(zClass);
    applyMarginAndAvoidTextOverlapsIcon(margin, newElementSize, labelPositionRelativeToCenter);
    return new WrappingComponentSize(newElementSize, labelPositionRelativeToCenter);
  }

  /**
   * Mutates both arguments in place. Each check measures the gap from the element's left or top
   * edge to the text's matching edge, minus a margin; a negative result is a shortfall. Example:
   * width 64 and text width 60 give label x -30 and gap 32 - 4 - 30 = -2, so the label moves right
   * by 1 to -29. Because of integer division, a shortfall of 1 moves nothing.
   */
  private static void applyMarginAndAvoidTextOverlapsIcon(Margin margin, Dimension newElementSize, Point labelPositionRelativeToCenter) {
    int textOverlapWest = newElementSize.width/2 - margin.west + labelPositionRelativeToCenter.x;
    if(textOverlapWest < 0) {
      labelPositionRelativeToCenter.x -= textOverlapWest / 2;
    }

    int iconOverlapIconWest = newElementSize.width/2 - margin.iconWest + labelPositionRelativeToCenter.x;
    int iconOverlapIconNorth = newElementSize.height/2 - margin.iconNorth + labelPositionRelativeToCenter.y;
    // The text is treated as colliding with the corner icon only when it reaches into both the
    // west and the north icon margins. In that case the label shifts right by half the shortfall,
    // and the element widens by the full shortfall before being snapped again.
    if(iconOverlapIconWest < 0 && iconOverlapIconNorth < 0) {
      labelPositionRelativeToCenter.x -= iconOverlapIconWest / 2;
      newElementSize.width -= iconOverlapIconWest;
      newElementSize.width = GridUtil.getElementSnapWidth(newElementSize.width, SNAP_STEP_SIZE);
    }

    // Compares the top gap with the south icon margin and, if it falls short, moves the label up
    // by half the shortfall.
    int iconOverlapIconSouth = newElementSize.height/2 - margin.iconSouth + labelPositionRelativeToCenter.y;
    if(iconOverlapIconSouth < 0) {
      labelPositionRelativeToCenter.y += iconOverlapIconSouth / 2;
    }
  }

  /**
   * The west margin is always 4; the icon margins stay zero unless the class calls for a south or
   * a north-west icon zone.
   */
  private static class Margin  {

    int west = 4;
    int iconNorth = 0;
    int iconWest = 0;
    int iconSouth = 0;

    Margin(ZClass zClass) {
      if(ZClassType.CALL_SUB.getZClass().equals(zClass) || (ClassFinderAssistant.getInstance().isSubnetZClass(zClass) && !ClassFinderAssistant.getInstance().isBpmnZClass(zClass))) {
        iconSouth = 14;
      } else if(NodeType.valueOf(zClass).equals(NodeType.TASK) ||
                NodeType.valueOf(zClass).equals(NodeType.INTERMEDIATE) ||
                NodeType.valueOf(zClass).equals(NodeType.COMPOSITE)) {
        iconNorth = 14;
        iconWest = 17;
      }
    }

  }

  /**
   * Holds the new size and the label offset from the centre, both kept by reference as given.
   */
  public static class WrappingComponentSize {

    public Dimension componentDimension;
    public Point labelPosition;

    WrappingComponentSize(Dimension dim, Point pos) {
      componentDimension = dim;
      labelPosition = pos;
    }

  }

  /**
   * Adds one foot command for each class field that has a foot, but runs none of them. Skips
   * entirely when either old dimension is zero.
   */
  public static void repositionFeet(ZField field, Dimension oldDim, Dimension newDim, ZFacade zFacade, List<ZFacadeCommand> footCmds) {
    if (oldDim.width == 0 || oldDim.height == 0) {
        return;
    }

    Enumeration<ZField> en = java.util.Collections.enumeration(field.getZClass().fields());
    while (en.hasMoreElements()) {
        ZField key = en.nextElement();
        PositionDelta foot = field.getVisualAttr().getFoot(key);
        if (foot != null) {
            Point offset = new Point(foot.dx, foot.dy);
            // Feet are stored relative to the element centre; adding half the old size turns them
            // into offsets from the top-left. For example, foot (32, 0) on a 64 by 32 element
            // becomes (64, 16), the middle of the right edge.
            offset.translate(oldDim.width >> 1, oldDim.height >> 1);

            PositionDelta newFoot = GatePositionAssistent.getFootOffset(new Size(oldDim.width, oldDim.height), new Position(offset.x, offset.y), new Size(newDim.width, newDim.height));
            footCmds.add(new ZFFieldFootCommand(field, key, newFoot, zFacade));
        }
    }
  }

}
