/*
 * Adapts an outlook button for use inside rich dialog panels. Each constructor passes its
 * arguments to the superclass and then calls initialize(), which binds a RichComponentImpl to this
 * button. Every panel, icon URI and style method afterwards forwards to that single delegate, so
 * the button keeps none of that state itself.
 */
package ch.albevan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.albevan.ulc.server.widgets.ULCOutlookButton;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.util.ULCIcon;

/** 
 * ROutlookButton is an extension of {@link ULCOutlookButton} that implements extra interfaces for using the
 * elements within rich dialog panels.
 * 
 * <ul>
 * <li> Icon URIs for the normal, pressed, rollover and selected state
 * 
 * <li> Stylable widget
 * </ul>
 */
public class ROutlookButton extends ULCOutlookButton implements IRichComponent, IStylableWidget, IIconButtonWidget
{
  private static final long serialVersionUID = 1L;
  /**
   * The button's only delegate, created in initialize(). It holds the icon URIs and style values
   * used by the methods below, and the same object is returned as both the rich component API and
   * the panel component API.
   */
  private IRichComponentAPI fImpl;

  public ROutlookButton()
  {
    super();
    initialize();
  }

  public ROutlookButton(ULCIcon icon)
  {
    super(icon);
    initialize();
  }

  public ROutlookButton(ULCIcon icon, boolean active)
  {
    super(icon, active);
    initialize();
  }

  public ROutlookButton(String text)
  {
    super(text);
    initialize();
  }

  public ROutlookButton(String text, boolean active)
  {
    super(text, active);
    initialize();
  }

  public ROutlookButton(String text, ULCIcon icon)
  {
    super(text, icon);
    initialize();
  }

  public ROutlookButton(String text, ULCIcon icon, boolean active)
  {
    super(text, icon, active);
    initialize();
  }

  public ROutlookButton(IAction action)
  {
    super(action);
    initialize();
  }

  /**
   * Runs only after the superclass constructor has returned, so fImpl is still null while that
   * constructor executes. Every constructor ends with this call; without it the forwarding methods
   * would throw NullPointerException.
   */
  private void initialize()
  {
    this.fImpl = new RichComponentImpl(this);
  }

  /**
   * Returns the delegate itself, seen through its panel component type.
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

  /**
   * The pressed, rollover and selected URIs, like the normal one, are stored by the delegate
   * rather than in fields here.
   */
  public String getPressedIconUri()
  {
    return this.fImpl.getPressedIconUri();
  }

  public void setPressedIconUri(String pressedIconUri)
  {
    this.fImpl.setPressedIconUri(pressedIconUri);
  }

  public String getRolloverIconUri()
  {
    return this.fImpl.getRolloverIconUri();
  }

  public void setRolloverIconUri(String rolloverIconUri)
  {
    this.fImpl.setRolloverIconUri(rolloverIconUri);
  }

  public String getSelectedIconUri()
  {
    return this.fImpl.getSelectedIconUri();
  }

  public void setSelectedIconUri(String selectedIconUri)
  {
    this.fImpl.setSelectedIconUri(selectedIconUri);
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

  /**
   * Both setup methods leave the work of applying style entirely to the delegate, with no extra
   * steps before or after.
   */
  public void setupLayoutStyle()
  {
    this.fImpl.setupLayoutStyle();
  }

  public void setupStyle()
  {
    this.fImpl.setupStyle();
  }
}
