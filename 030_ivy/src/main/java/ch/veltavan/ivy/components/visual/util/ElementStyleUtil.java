/*
 * Applies a style's defaults to one diagram element by running editor commands immediately: colour
 * first, then size, then text wrapping. Wrapping comes last because it measures against the
 * style's default size and may enlarge the element beyond it. Each step builds its own commands
 * and executes them in order rather than returning them.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.components.visual.ZFColorStyleCommand;
import ch.veltavan.ivy.components.visual.ZFDimensionCommandUtil;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.List;

public class ElementStyleUtil {

  /**
   * Holds static helpers only, so no instances are created.
   */
  private ElementStyleUtil() {}

  public static void setElementStyle(ZFacade zFacade, ZField field, ElementStyle style, boolean hasVerticalSwimlanes) {
    setDefaultColorStyle(zFacade, field, style);
    setDefaultSize(zFacade, field, style, hasVerticalSwimlanes);
    setDefaultWrapText(zFacade, field, style);
  }

  private static void setDefaultColorStyle(ZFacade zFacade, ZField field, ElementStyle defaultStyle) {
    BpmnIconColorStyle colorStyle = defaultStyle.getColorStyle();
    new ZFColorStyleCommand(field, colorStyle.encode(), zFacade).execute();
  }

  private static void setDefaultSize(ZFacade zFacade, ZField field, ElementStyle defaultStyle, boolean hasVerticalSwimlanes) {
    Dimension defaultSize = defaultStyle.getSize(field.getZClass());
    // Skips the resize when the element already has the default size, so no resize commands run.
    if(!field.getVisualAttr().getDimension().equals(defaultSize)) {
      // The swimlane orientation is passed through unchanged to the resize command builder.
      List<SpecsCommand> resizeCommands =  ZFDimensionCommandUtil.createResizeCommands(field, defaultSize, hasVerticalSwimlanes, zFacade);
      for( SpecsCommand command: resizeCommands) {
        command.execute();
      }
    }
  }

  private static void setDefaultWrapText(ZFacade zFacade, ZField field, ElementStyle defaultStyle) {
    ZClass zClass = field.getZClass();
    // Elements whose class this style does not wrap keep the size set in the previous step.
    if (defaultStyle.isTextWrapped(zClass)) {
      Enumeration<ZFacadeCommand> wrapTextCommands = ElementMoveUtil.createWrapTextCommands(zFacade, field, defaultStyle.getSize(zClass));
      while(wrapTextCommands.hasMoreElements()) {
        wrapTextCommands.nextElement().execute();
      }
    }
  }
}
