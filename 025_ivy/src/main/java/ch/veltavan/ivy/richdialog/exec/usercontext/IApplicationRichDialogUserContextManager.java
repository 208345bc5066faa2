package ch.veltavan.ivy.richdialog.exec.usercontext;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.lifecycle.ILifecycle;

/**
 * Provides unified access to all services related to application related UI sates. 
 *
 */
public interface IApplicationRichDialogUserContextManager extends ILifecycle
{
  /**
   * Returns the {@link IApplication} for which this {@link IApplicationRichDialogUserContextManager} is dedicated.
   * @return the {@link IApplication} - never null
   */
  IApplication getApplication();
}
