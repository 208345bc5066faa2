package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

/**
 * RichDialog specific API for components.
 * 
 * RichComponentAPI is to be implemented by all RichDialog UI builders to
 * interface with the infrastructure. This interface is for RichComponents
 * which are used exclusively within panels. For RichComponents which are not
 * used exclusively within panels see
 * {@link ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI} .
 */
public interface IRichComponentAPI extends IPanelComponentAPI, IStylableWidget,
    IIconButtonWidget
{

  /**
   * Reapply the style attributes with the whole context, not only widget scope
   * context. If this is a container widget, style attributes will be applied to
   * all children.
   * 
   */
  void reapplyStyle();

  void setStyle(String style);

  void setStyleProperties(String styleProperties);

  void setupLayoutStyle();

}
