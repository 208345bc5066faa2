/*
 * A menu that creates its RichComponentImpl only when getRichComponentAPI is first called, then
 * routes all icon URI accessors through that method. initialize() is empty, so no helper exists
 * right after construction. Each accessor calls getRichComponentAPI instead of reading fImpl,
 * which keeps it from dereferencing a null field.
 */
package ch.veltavan.ivy.richdialog.widgets.menus;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCMenu;

/**
 * Enhanced version of ULCMenu.
 */
public class RMenu extends ULCMenu implements IRichComponent, IIconButtonWidget
{

  private static final long serialVersionUID = 1L;
  /**
   * Null until the first call to getRichComponentAPI. Code in this class must go through that
   * method rather than read the field directly.
   */
  private IRichComponentAPI fImpl;

  public RMenu()
  {
    super();
    initialize();
  }

  public RMenu(String text)
  {
    super(text);
    initialize();
  }

  public RMenu(IAction action)
  {
    super(action);
    initialize();
  }

  /**
   * Left empty because the helper is built on demand in getRichComponentAPI and not during
   * construction.
   */
  private void initialize()
  {
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    // The first caller builds the helper, and every later call returns that same instance, so icon
    // settings made earlier are kept.
    if (this.fImpl == null)
    {
      this.fImpl = new RichComponentImpl<>(this);
    }
    return this.fImpl;
  }

  @Override
  public void setIconUri(String iconUri)
  {
    // Going through the getter creates the helper if this is the first icon call made on the menu.
    getRichComponentAPI().setIconUri(iconUri);
  }

  @Override
  public String getIconUri()
  {
    return getRichComponentAPI().getIconUri();
  }

  @Override
  public String getPressedIconUri()
  {
    return getRichComponentAPI().getPressedIconUri();
  }

  @Override
  public void setPressedIconUri(String pressedIconUri)
  {
    getRichComponentAPI().setPressedIconUri(pressedIconUri);
  }

  @Override
  public String getRolloverIconUri()
  {
    return getRichComponentAPI().getRolloverIconUri();
  }

  @Override
  public void setRolloverIconUri(String rolloverIconUri)
  {
    getRichComponentAPI().setRolloverIconUri(rolloverIconUri);
  }

  @Override
  public String getSelectedIconUri()
  {
    return getRichComponentAPI().getSelectedIconUri();
  }

  @Override
  public void setSelectedIconUri(String selectedIconUri)
  {
    getRichComponentAPI().setSelectedIconUri(selectedIconUri);
  }

}
