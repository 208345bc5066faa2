package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.internal.di.RichDialogProcessRequestProvider;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

import com.google.inject.ProvidedBy;

/**
 * Interface extending {@link IProcessRequest} with methods needed when running rich dialogs.
 */
@ProvidedBy(RichDialogProcessRequestProvider.class)
public interface IRichDialogProcessRequest extends IProcessRequest
{
  /**
   * Returns the panel of the rich dialog running in this process request. If the it is no process request or
   * no rich dialog running this method returns null.
   * 
   * @return a rich dialog panel or null
   */
  public IRichDialogPanel getPanel();

  /**
   * Returns the path of the panel for which this process request is running. If no panel of a rich dialog is
   * running a null is returned.
   * 
   * @return a panel path or null if no rich dialog is running.
   */
  public IWidgetPath getPanelPath();

  /**
   * Returns the rich dialog event for which this process request is running. If no event of a rich dialog is
   * running a null is returned.
   * 
   * @return a rich dialog event or null if no event of a rich dialog is running.
   */
  public RichDialogEvent getRichDialogEvent();
}
