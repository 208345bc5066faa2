package ch.veltavan.ivy.htmldialog;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.security.ISession;

/**
 * Internal factory for creating {@link IHtmlDialogContext} instances for current thread
 */
public final class HtmlDialogContextFactory
{
  /**
   * Create a new IHtmlDialogContext representing the current thread
   * @return a new created instance or null if no session or process model version is available
   */
  public static IHtmlDialogContext createHtmlDialogContext()
  {
    // Each call builds a new context from the thread's current session, request and process model
    // version; nothing is cached.
    var session = ISession.current();
    var request = IRequest.current();
    var pmv = IProcessModelVersion.current();
    
    // Only session and process model version are required; a null request is passed on to the
    // context as it is.
    if (session == null || pmv == null)
    {
      return null;
    }
    
    return new HtmlDialogContext(session, request, pmv);
  }
  
  private HtmlDialogContextFactory()
  {}
}
