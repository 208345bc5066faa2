/*
 * Page request without a task that wraps a servlet request, adding HTTP access on top of a process
 * model version request. Session and base path are read from the wrapped servlet request on each
 * call, and the request always reports that it comes from an HTML client.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestType;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PageRequest extends ProcessModelVersionRequest implements IPageRequest
{
  private final HttpServletRequest httpServletRequest;
  private final PageRequestType pageRequestType;

  /**
   * Creates a new http page request from which we can extract the HTTP arguments
   */
  public PageRequest(HttpServletRequest httpServletRequest, PageRequestType pageType,
          IProcessModelVersion procModelVersion, String requestPath, Map<String, Object> parameters, 
          ISession session)
  {
    super(procModelVersion, requestPath, parameters, session);
    this.httpServletRequest = httpServletRequest;
    this.pageRequestType = pageType;
  }

  @Override
  public HttpServletRequest getHttpServletRequest() 
  {
    return this.httpServletRequest;
  }
  
  @Override
  public HttpSession getHttpSession()
  {
    // With the servlet API's no-argument getSession, a new HTTP session is created if none exists
    // yet.
    return this.httpServletRequest.getSession();
  }
  
  @Override
  public String getServletBasePath()
  {
    // Context path, e.g. "/ivy" for an application deployed there, or an empty string for the root
    // context.
    return this.httpServletRequest.getContextPath();
  }
    
  @Override
  public boolean originatesFromHtmlClient()
  {
    return true;
  }

    @Override
    public PageRequestType getPageRequestType() 
    {
        return this.pageRequestType;
    }
}
