/*
 * Adapts an outlook label for rich dialog panels in the same way as the button. The constructors
 * call the superclass, then initialize() binds a RichComponentImpl that stores the icon URI and
 * style values, and the accessors forward to it. Only setValue adds behaviour of its own.
 */
package ch.albevan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.albevan.ulc.server.widgets.ULCOutlookLabel;

import com.solvozo.base.application.util.ULCIcon;

/** 
 * ROutlookLabel is an extension of {@link ULCOutlookLabel} that implements extra interfaces for using the
 * elements within rich dialog panels.
 * 
 * <ul>
 * <li> Icon URI
 * 
 * <li> A null value clears the text.
 * 
 * <li> Stylable widget
 * </ul>
 */

public class ROutlookLabel extends ULCOutlookLabel implements IRichComponent, IStylableWidget, IIconWidget
{
  private static final long serialVersionUID = 1L;
  /**
   * Delegate set once in initialize(); it stays null until the superclass constructor has
   * finished.
   */
  private IRichComponentAPI fImpl;

  public ROutlookLabel()
  {
    super();
    initialize();
  }

  public ROutlookLabel(String text)
  {
    super(text);
    initialize();
  }

  public ROutlookLabel(ULCIcon icon)
  {
    super(icon);
    initialize();
  }

  private void initialize()
  {

    this.fImpl = new RichComponentImpl(this);
  }

  /**
   * Returns the same object as getRichComponentAPI.
   */
  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  public IRichComponentAPI getRichComponentAPI()
  {
    return this.fImpl;
  }

  public void setIconUri(String iconUri)
  {
    this.fImpl.setIconUri(iconUri);
  }

  public String getIconUri()
  {
    return this.fImpl.getIconUri();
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

  /**
   * A null value is never passed to super.setValue. setValue(null) calls setText("") instead, so
   * the label shows an empty string, while setValue("Total") reaches the superclass unchanged.
   */
  public void setValue(Object val)
  {
    if ((val != null))
      super.setValue(val);
    else
      setText("");
  }
}
