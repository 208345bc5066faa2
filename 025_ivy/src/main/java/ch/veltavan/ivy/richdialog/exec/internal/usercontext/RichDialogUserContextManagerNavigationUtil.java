/*
 * Fetches an application's rich dialog user context manager through its adapter lookup and casts
 * it to the concrete class.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.richdialog.exec.usercontext.IApplicationRichDialogUserContextManager;

public class RichDialogUserContextManagerNavigationUtil
{
  public static ApplicationRichDialogUserContextManager getRichDialogUserContextManager(IApplication application)
  {
    // A null adapter result is returned as null; any other implementation raises
    // ClassCastException.
    return (ApplicationRichDialogUserContextManager) application.getAdapter(IApplicationRichDialogUserContextManager.class);
  }
}
