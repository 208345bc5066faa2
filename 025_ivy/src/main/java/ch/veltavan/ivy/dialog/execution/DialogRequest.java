/*
 * Represents an HTTP request sent straight to a dialog, built from the servlet request and the
 * runtime's task, session and process model version. The servlet side is served by an inner
 * HttpRequest wrapper, and the view technology identifier is read once from the runtime's view
 * handle when the request is built.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.request.restricted.TomcatMigrationUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DialogRequest extends TaskRequest implements IHttpProcessModelVersionRequest, IDialogRequest
{
  private final HttpRequest httpRequest;
  private final String technologyIdentifier;
  private final DialogRuntime dialogRuntime;

  /**
   * The request URI becomes the request path, and the servlet's String[] parameter map is
   * converted to an Object map before it reaches the superclass.
   */
  public DialogRequest(HttpServletRequest servletRequest, DialogRuntime dialogRuntime)
  {
    super(dialogRuntime.getProcessModelVersion(), servletRequest.getRequestURI(), TomcatMigrationUtil
            .convertFromStringArrayToObject(servletRequest.getParameterMap()), dialogRuntime.getTask(), dialogRuntime.getSession());
    this.dialogRuntime = dialogRuntime;
    this.httpRequest = new HttpRequest(servletRequest);
    // Captured at construction, so later lookups do not consult the view handle again.
    this.technologyIdentifier = dialogRuntime.getViewHandle().getViewTechnologyIdentifier();
  }

  public String getViewTechnologyIdentifier()
  {
    return technologyIdentifier;
  }

  @Override
  public HttpServletRequest getHttpServletRequest()
  {
    return httpRequest.getHttpServletRequest();
  }

  @Override
  public HttpSession getHttpSession()
  {
    return httpRequest.getHttpSession();
  }

  @Override
  public String getServletBasePath()
  {
    return httpRequest.getServletBasePath();
  }

  @Override
  public boolean originatesFromHtmlClient()
  {
    // Unconditionally true for this request type.
    return true;
  }

  @Override
  public DialogRuntime getDialogRuntime()
  {
    return dialogRuntime;
  }

}
