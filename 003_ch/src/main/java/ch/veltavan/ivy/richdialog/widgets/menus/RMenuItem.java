/*
 * A plain menu item that hands its icon URI and style calls to a RichComponentImpl. Each of its
 * six constructors runs its superclass constructor and then initialize(), which builds the helper
 * at once. The accessors read fImpl directly with no null check and rely on that early creation.
 * getPanelComponentAPI returns the field itself rather than calling getRichComponentAPI, but both
 * yield the same object.
 */
package ch.veltavan.ivy.richdialog.widgets.menus;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCMenuItem;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Enhanced version of ULCMenuItem with styling support.
 */
public class RMenuItem extends ULCMenuItem implements IRichComponent, IIconButtonWidget, IStylableWidget
{

  private static final long serialVersionUID = 1L;
  /**
   * Set once in initialize() and never reassigned, so it is non-null for every call made after
   * construction finishes.
   */
  private IRichComponentAPI fImpl;

  public RMenuItem()
  {
    super();
    initialize();
  }

  public RMenuItem(ULCIcon icon)
  {
    super(icon);
    initialize();
  }

  public RMenuItem(String text)
  {
    super(text);
    initialize();
  }

  public RMenuItem(String text, ULCIcon icon)
  {
    super(text, icon);
    initialize();
  }

  public RMenuItem(String text, int mnemonic)
  {
    // The mnemonic int goes straight to the superclass. This class neither checks nor stores it.
    super(text, mnemonic);
    initialize();
  }

  public RMenuItem(IAction action)
  {
    super(action);
    initialize();
  }

  private void initialize()
  {
    this.fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    // Reads the field directly. It matches getRichComponentAPI only because the helper is created
    // at construction and never replaced.
    return this.fImpl;
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return this.fImpl;
  }

  @Override
  public void setIconUri(String iconUri)
  {
    this.fImpl.setIconUri(iconUri);
  }

  @Override
  public String getIconUri()
  {
    return this.fImpl.getIconUri();
  }

  @Override
  public String getPressedIconUri()
  {
    return this.fImpl.getPressedIconUri();
  }

  @Override
  public void setPressedIconUri(String pressedIconUri)
  {
    this.fImpl.setPressedIconUri(pressedIconUri);
  }

  @Override
  public String getRolloverIconUri()
  {
    return this.fImpl.getRolloverIconUri();
  }

  @Override
  public void setRolloverIconUri(String rolloverIconUri)
  {
    this.fImpl.setRolloverIconUri(rolloverIconUri);
  }

  @Override
  public String getSelectedIconUri()
  {
    return this.fImpl.getSelectedIconUri();
  }

  @Override
  public void setSelectedIconUri(String selectedIconUri)
  {
    this.fImpl.setSelectedIconUri(selectedIconUri);
  }

  @Override
  public String getStyle()
  {
    return this.fImpl.getStyle();
  }

  @Override
  public String getStyleProperties()
  {
    return this.fImpl.getStyleProperties();
  }

  public void setStyle(String css)
  {
    this.fImpl.setStyle(css);
  }

  public void setStyleProperties(String css)
  {
    this.fImpl.setStyleProperties(css);
  }

  public void setupLayoutStyle()
  {
    this.fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle()
  {
    // Delegates to the helper, like every style method here, so any style state set on this item
    // is held there.
    this.fImpl.setupStyle();
  }

}
