package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.htmldialog.request.impl.HttpProcessRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HttpProcessRequestFactory
{

  /**
   * <b>Only to be used when running in the Ivy context.</b>
   * <p>
   * This method creates a new root process request for a http request. These
   * requests shall be created only at the web server integration layer (the
   * Servlet or similar). Any other place requests shall be created by
   * createChildRequest.
   *
   * @param httpRequest the http request the process request originates from
   * @return new root process request
   */
  public static IProcessRequest createRootHttpProcessRequest(HttpServletRequest httpRequest, IProcessModelVersion processModelVersion,
          String requestPath, Map<String, Object> parameters, ITask task, ISession session)
  {
    // Passing null as the caller request makes this a root request; child requests created through
    // createChildRequest pass their caller instead.
    return new HttpProcessRequest(httpRequest, processModelVersion, requestPath, parameters, task, session, null);
  }

  /**
   * Same as the form above; newStart tells whether the request starts a process from outside, e.g.
   * a process start link called by a browser.
   */
  public static IProcessRequest createRootHttpProcessRequest(HttpServletRequest httpRequest, IProcessModelVersion processModelVersion,
          String requestPath, Map<String, Object> parameters, ITask task, ISession session, boolean newStart)
  {
    return new HttpProcessRequest(httpRequest, processModelVersion, requestPath, parameters, task, session, null, newStart);
  }
}
