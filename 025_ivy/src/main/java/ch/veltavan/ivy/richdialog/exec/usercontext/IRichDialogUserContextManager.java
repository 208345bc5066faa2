package ch.veltavan.ivy.richdialog.exec.usercontext;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContextManager;

import com.google.inject.ImplementedBy;

/**
 * Interface of the {@link IRichDialogUserContextManager}. The {@link IRichDialogUserContextManager} provides each
 * {@link IApplication} its own {@link IApplicationRichDialogUserContextManager} implementation.
 * 
 */
@ImplementedBy(RichDialogUserContextManager.class)
public interface IRichDialogUserContextManager extends IManager
{
  /**
   * Returns the Manager for the specified {@link IApplication}.
   * 
   * @return the Manager for the specified {@link IApplication}. Can be <code>null</code> if the manager hasn't been
   *         started.
   */
  IApplicationRichDialogUserContextManager getRichDialogUserContextManagerForApplication(IApplication app);
}
