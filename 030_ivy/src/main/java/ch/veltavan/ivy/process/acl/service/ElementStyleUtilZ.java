/*
 * Gives a newly created legacy field its default look: first the default colour style, then the
 * default size for the field's legacy class. Each call builds a short-lived instance that holds
 * the facade and the field. Every change runs as a command on that facade.
 */
package ch.veltavan.ivy.process.acl.service;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.components.visual.ZFColorStyleCommand;
import ch.veltavan.ivy.components.visual.ZFSizeCommandUtil;
import ch.veltavan.ivy.process.model.diagram.symbol.ColorStyle;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.List;

public class ElementStyleUtilZ {

  private final ZFacade zFacade;
  private final ZField field;

  private ElementStyleUtilZ(ZFacade zFacade, ZField field) {
    this.zFacade = zFacade;
    this.field = field;
  }

  /**
   * The colour is always applied; the size is changed only when it differs from the default.
   */
  public static void setElementStyle(ZFacade zFacade, ZField field) {
    ElementStyleUtilZ styler = new ElementStyleUtilZ(zFacade, field);
    styler.setDefaultColorStyle();
    styler.setDefaultSize();
  }

  private void setDefaultColorStyle() {
    ColorStyle colorStyle = ColorStyle.defaultStyle();
    new ZFColorStyleCommand(field, colorStyle.encode(), zFacade).execute();
  }

  private void setDefaultSize() {
    Size defaultSize = ElementStyle.BPMN_STYLING.getSize(field.getZClass());
    // A field already at the default size gets no resize commands.
    if (field.getVisualAttr().getSize().equals(defaultSize)) {
      return;
    }
    // The resize may take several commands; they run in the order returned.
    List<SpecsCommand> resizeCommands = ZFSizeCommandUtil.createResizeCommands(field, defaultSize, zFacade);
    for (SpecsCommand command : resizeCommands) {
      command.execute();
    }
  }

}
