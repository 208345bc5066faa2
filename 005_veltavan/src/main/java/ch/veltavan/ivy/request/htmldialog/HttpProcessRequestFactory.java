/*
 * Builds the top-level HTTP process request for an incoming servlet request, with no caller
 * request behind it.
 */
package ch.veltavan.ivy.request.htmldialog;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.htmldialog.impl.HttpProcessRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import javax.servlet.http.HttpServletRequest;

import java.util.Map;

public class HttpProcessRequestFactory
{
  public static IProcessRequest createRootHttpProcessRequest(HttpServletRequest httpRequest, Project project, String requestPath, Map<String, Object> parameters, ITask task, ISession session, boolean newStart)
  {
    // Passing null as the caller leaves call depth and identifier at zero, so this request is the
    // root of any chain of child requests made from it.
    return new HttpProcessRequest(httpRequest, project, requestPath, parameters, task, session, null, newStart);
  }

}
