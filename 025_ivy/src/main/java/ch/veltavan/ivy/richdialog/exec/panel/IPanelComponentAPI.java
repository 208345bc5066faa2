/*
 * Gives a component access to its owning rich dialog panel and its listener registration.
 */
package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;

public interface IPanelComponentAPI
{
  public IRichDialogPanel getPanel();

  void registerListeners(IWidgetEventAction.Type whichEventType);
}
