/*
 * Adapts an outlook separator for rich dialog panels. After the superclass constructor runs,
 * initialize() binds a RichComponentImpl to the separator, and the style methods forward to it.
 * Only style and panel methods are exposed, with no icon URIs.
 */
package ch.albevan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.albevan.ulc.server.widgets.ULCOutlookSeparator;

/** 
 * ROutlookSeparator is an extension of {@link ULCOutlookSeparator} that implements extra interfaces for using the
 * elements within rich dialog panels.
 * 
 * <ul>
 * <li> Stylable widget
 * </ul>
 */

public class ROutlookSeparator extends ULCOutlookSeparator implements IRichComponent, IStylableWidget
{
  private static final long serialVersionUID = 1L;
  private IRichComponentAPI fImpl;

  public ROutlookSeparator()
  {
    super();
    initialize();
  }

  /**
   * The height is handed to the superclass unchanged, with no range check here.
   */
  public ROutlookSeparator(int height)
  {
    super(height);
    initialize();
  }

  /**
   * Called last in both constructors, so every instance has its delegate before any forwarding
   * method can run.
   */
  private void initialize()
  {

    this.fImpl = new RichComponentImpl(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  /**
   * The panel API and the rich component API are the same delegate object.
   */
  public IRichComponentAPI getRichComponentAPI()
  {
    return this.fImpl;
  }

  public String getStyle()
  {
    return this.fImpl.getStyle();
  }

  public void setStyle(String style)
  {
    this.fImpl.setStyle(style);
  }

  public String getStyleProperties()
  {
    return this.fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    this.fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle()
  {
    this.fImpl.setupLayoutStyle();
  }

  public void setupStyle()
  {
    this.fImpl.setupStyle();
  }
}
