package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.HttpProjectRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.request.restricted.TomcatMigrationUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * A dialog request is used for events of web-dialogs, e.g. a PrimeFaces event on a dialog.
 */
public class DialogRequest extends TaskRequest implements HttpProjectRequest, IDialogRequest
{

  /**
   * Wraps the servlet request; the HTTP accessors below delegate to it.
   */
  private final HttpRequest httpRequest;
  private final String technologyIdentifier;
  private final DialogRuntime dialogRuntime;

  public DialogRequest(HttpServletRequest httpServletRequest, DialogRuntime dialogRuntime)
  {
    // The servlet's String[] parameter values are converted to Object values. Project, task and
    // session come from the dialog runtime, and the request URI serves as the request path.
    super(dialogRuntime.projectOfDialog(), httpServletRequest.getRequestURI(),
            TomcatMigrationUtil.convertFromStringArrayToObject(httpServletRequest.getParameterMap()),
            dialogRuntime.getTask(), dialogRuntime.getSession());
    this.dialogRuntime = dialogRuntime;
    this.httpRequest = new HttpRequest(httpServletRequest);
    // Read once at construction. A later change of the runtime's view handle is not reflected.
    this.technologyIdentifier = dialogRuntime.getViewHandle().getViewTechnologyIdentifier();
  }

  /**
   * The identifier of the technology framework used to create the originating view.
   * @return technology identifier of the view
   */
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

  /**
   * A {@link DialogRequest} is based on a {@link HttpServletRequest},
   * so it is treated as originating from an html based client.
   * This method always returns <code>true</code>. 
   */
  @Override
  public boolean originatesFromHtmlClient()
  {
    return true;
  }
  
  @Override
  public DialogRuntime getDialogRuntime()
  {
    return dialogRuntime;
  }
}
