/*
 * A checkbox menu item that hands all of its icon URI and style calls to a RichComponentImpl built
 * for it, so that state lives in the helper and not in the item. Each constructor runs the
 * matching superclass constructor first and then initialize(), which creates the helper at once.
 * The accessors rely on this, since they read fImpl without a null check. getPanelComponentAPI and
 * getRichComponentAPI return that same helper object.
 */
package ch.veltavan.ivy.richdialog.widgets.menus;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCCheckBoxMenuItem;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Enhanced version of ULCCheckBoxMenuItem with styling support.
 */
public class RCheckBoxMenuItem extends ULCCheckBoxMenuItem implements IRichComponent, IIconButtonWidget, IStylableWidget
{
  private static final long serialVersionUID = 1L;

  /**
   * The helper holding icon URIs and style state. It is assigned only in initialize(), which every
   * constructor calls, and it is never replaced afterwards.
   */
  private IRichComponentAPI fImpl;

  public RCheckBoxMenuItem()
  {
    // The implicit no-argument superclass constructor has already run here, so the helper is
    // created after the base item, the same order the other constructors use.
    initialize();
  }

  public RCheckBoxMenuItem(ULCIcon icon)
  {
    super(icon);
    initialize();
  }

  public RCheckBoxMenuItem(String text)
  {
    super(text);
    initialize();
  }

  public RCheckBoxMenuItem(String text, ULCIcon icon)
  {
    super(text, icon);
    initialize();
  }

  public RCheckBoxMenuItem(String text, boolean selected)
  {
    super(text, selected);
    initialize();
  }

  public RCheckBoxMenuItem(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
    initialize();
  }

  public RCheckBoxMenuItem(IAction action)
  {
    super(action);
    initialize();
  }

  private void initialize()
  {
    // The helper is given this item after the superclass constructor has finished, so the base
    // part of the object it wraps is already set up.
    fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    // Returns the same helper as getRichComponentAPI, typed as IPanelComponentAPI, so both views
    // share one state.
    return getRichComponentAPI();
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
    // Delegates to the helper. The item keeps no style state of its own, so every style getter and
    // setter in this class reads or writes the helper.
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
    this.fImpl.setupStyle();
  }

}
