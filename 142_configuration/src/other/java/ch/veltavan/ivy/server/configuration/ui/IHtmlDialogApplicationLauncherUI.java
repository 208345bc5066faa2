/*
 * Callbacks the launcher drives in order: open, progress updates, the started dialog, and
 * showError on any failure.
 */
package ch.veltavan.ivy.server.configuration.ui;

import ch.veltavan.ivy.server.richdialog.application.launcher.IProgressLauncherUi;

public interface IHtmlDialogApplicationLauncherUI extends IProgressLauncherUi
{
  void open();
  
  void showStartedDialog(String processUri);
  
  boolean shouldStartApplicationAutomatically();
  
  void showError(Throwable t);
}
