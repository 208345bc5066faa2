/*
 * Creates the panel display API object, a PanelDisplayImpl bound to the given display and its id.
 */
package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.exec.internal.display.PanelDisplayImpl;

/**
 *
 * Factory for the display APIs.
 *
 *
 */
public class DisplayAPIFactory
{
  public static IPanelDisplayAPI getPanelDisplayAPI(IPanelDisplay display, String displayId)
  {
    return new PanelDisplayImpl(display, displayId);
  }
}
