/*
 * Static factory methods build page requests for CMS and web content pages, and the method called
 * fixes the PageRequestType. Plain page requests become PageRequest instances. Process page
 * requests additionally carry a task and become HttpProcessPageRequest instances.
 */
package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.htmldialog.request.impl.HttpProcessPageRequest;
import ch.veltavan.ivy.htmldialog.request.impl.PageRequest;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

public class PageRequestFactory
{
  public static IPageRequest createHttpCmsPageRequest(HttpServletRequest httpRequest,
      Project processModelVersion, String requestPath, Map<String, Object> parameters,
      ISession session)
  {
    return new PageRequest(httpRequest, PageRequestType.CMS, processModelVersion, requestPath, parameters, session);

  }

  /**
   * Derives a CMS page request from an existing project request, reusing its project and session
   * instead of taking them as arguments.
   */
  public static IPageRequest createHttpCmsPageRequest(ProjectRequest projectRequest,
      HttpServletRequest httpServletRequest, String requestUri, Map<String, Object> parameters)
  {
    Map<String, Object> allParameters = projectRequest.getParameters();
    // The extra parameters are merged into the map from getParameters, so on a duplicate key the
    // value from parameters replaces the one from the project request.
    allParameters.putAll(parameters);
    return new PageRequest(httpServletRequest, PageRequestType.CMS, projectRequest.project(),
      requestUri, allParameters, projectRequest.getSession());
  }

  /**
   * Like the CMS page request, but with a task, which HttpProcessPageRequest later uses to look up
   * the process data.
   */
  public static IProcessPageRequest createHttpCmsProcessPageRequest(
      HttpServletRequest httpRequest,
      Project processModelVersion, String requestPath, Map<String, Object> parameters,
      ITask task, ISession session)
  {
    return new HttpProcessPageRequest(httpRequest, PageRequestType.CMS, processModelVersion, requestPath,
            parameters, task, session);
  }

  /**
   * Same arguments as the first CMS factory method; only the page type differs, WEBCONTENT instead
   * of CMS.
   */
  public static IPageRequest createHttpWebContentPageRequest(
      HttpServletRequest httpRequest,
      Project processModelVersion, String requestPath, Map<String, Object> parameters,
      ISession session)
  {
    return new PageRequest(httpRequest, PageRequestType.WEBCONTENT, processModelVersion, requestPath, parameters,
            session);
  }

  /**
   * Web content counterpart of the CMS process page request, again differing only in the page
   * type.
   */
  public static IProcessPageRequest createHttpWebContentProcessPageRequest(
      HttpServletRequest httpRequest,
      Project processModelVersion, String requestPath, Map<String, Object> parameters,
      ITask task, ISession session)
  {
    return new HttpProcessPageRequest(httpRequest, PageRequestType.WEBCONTENT, processModelVersion, requestPath,
            parameters, task, session);
  }
}
