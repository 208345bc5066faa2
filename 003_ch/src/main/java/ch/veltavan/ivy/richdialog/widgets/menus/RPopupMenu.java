/*
 * A popup menu that reports a fixed custom type string and creates its RichComponentImpl lazily,
 * on the first getRichComponentAPI call, as the menu and menu bar do. The nested RSeparator
 * subclasses the base separator without adding anything.
 */
package ch.veltavan.ivy.richdialog.widgets.menus;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;

import com.solvozo.base.application.ULCPopupMenu;

/**
 * Enhanced version of ULCPopupMenu.
 */
public class RPopupMenu extends ULCPopupMenu implements IRichComponent
{

  private static final long serialVersionUID = 1L;

  private IRichComponentAPI fImpl;

  public RPopupMenu()
  {
    super();
    initialize();
  }

  public RPopupMenu(String label)
  {
    super(label);
    initialize();
  }

  private void initialize()
  {
  }

  protected String typeString()
  {
    // Returns this fixed class-name string in place of the superclass's type string to any code
    // that asks for the type.
    return "ch.veltavan.ivy.ulc.client.UIYPopupMenu";
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    // The helper is built on first request and reused afterwards. initialize() creates nothing, so
    // it is null before that.
    if (this.fImpl == null)
    {
      this.fImpl = new RichComponentImpl<>(this);
    }
    return this.fImpl;
  }

  public static class RSeparator extends ULCPopupMenu.ULCSeparator
  {
    private static final long serialVersionUID = 1L;
  }

}
