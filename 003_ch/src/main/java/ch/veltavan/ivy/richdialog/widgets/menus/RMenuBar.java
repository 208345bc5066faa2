/*
 * A menu bar that exposes a RichComponentImpl through getRichComponentAPI and
 * getPanelComponentAPI. The helper is created on the first call to either method and reused
 * afterwards; initialize() does nothing.
 */
package ch.veltavan.ivy.richdialog.widgets.menus;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;

import com.solvozo.base.application.ULCMenuBar;

/**
 * Enhanced version of ULCMenuBar.
 */
public class RMenuBar extends ULCMenuBar implements IRichComponent
{
  private static final long serialVersionUID = 1L;
  private IRichComponentAPI fImpl;

  public RMenuBar()
  {
    super();
    initialize();
  }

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
    if (this.fImpl == null)
    {
      // The helper is built on first use, so a menu bar whose API is never requested never gets
      // one.
      this.fImpl = new RichComponentImpl<>(this);
    }
    return this.fImpl;
  }

}
