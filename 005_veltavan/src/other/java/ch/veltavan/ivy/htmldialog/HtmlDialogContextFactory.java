package ch.veltavan.ivy.htmldialog;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.security.ISession;

/**
 * <p>
 * Factory class for creating IHtmlDialogContext instances.
 * </p>
 * 
 */
public final class HtmlDialogContextFactory
{

  /**
   * Creates a html dialog context for the current session, request and project.
   * If session or project is null it will return null
   *
   * @return null if session or project is null
   */
  public static IHtmlDialogContext createHtmlDialogContext()
  {
    var session = ISession.current();
    var request = IRequest.current();
    var project = Project.current();
    // Only a missing session or project yields null. A null request does not, and is passed on as
    // is.
    if (session == null || project == null)
    {
      return null;
    }
    // A new context is built on every call and none is kept, in line with the advice not to cache
    // instances.
    return new HtmlDialogContext(session, request, project);
  }

  /**
   * This class holds only static methods and is never instantiated.
   */
  private HtmlDialogContextFactory()
  {
  }

}
