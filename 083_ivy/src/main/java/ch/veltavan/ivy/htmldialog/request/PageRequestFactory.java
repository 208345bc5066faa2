/*
 * Static factory that builds page requests for Html-Dialog navigation, fixing each request as CMS
 * or web-content. Methods without a task produce a PageRequest. Methods taking an ITask produce an
 * HttpProcessPageRequest, whose process data can then be looked up through that task. Every method
 * only fixes the PageRequestType and forwards its arguments to a constructor.
 */
package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.htmldialog.request.impl.HttpProcessPageRequest;
import ch.veltavan.ivy.htmldialog.request.impl.PageRequest;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PageRequestFactory
{
  /**
   * Use {@link IProcessPageRequest} if you can use a task for the request
   */
  public static IPageRequest createHttpCmsPageRequest(HttpServletRequest httpRequest,
          IProcessModelVersion pmv, String requestPath,
          Map<String, Object> parameters, ISession session)
  {
    return new PageRequest(httpRequest, PageRequestType.CMS, pmv, requestPath, parameters, session);
  }

  public static IPageRequest createHttpCmsPageRequest(IProcessModelVersionRequest pmvRequest, 
          HttpServletRequest httpServletRequest, String requestUri, Map<String, Object> parameters)
  {
    // Parameters of the existing request come first and the given parameters are put over them, so
    // on a duplicate key the value from the parameters argument wins; e.g. existing {a=1, b=2}
    // plus {b=3} gives {a=1, b=3}.
    Map<String, Object> allParameters = pmvRequest.getParameters();
    allParameters.putAll(parameters);
    // Model version and session are taken from the existing request rather than passed in.
    return new PageRequest(httpServletRequest, PageRequestType.CMS, pmvRequest.getProcessModelVersion(),
            requestUri, allParameters, pmvRequest.getSession());
  }
  
  public static IProcessPageRequest createHttpCmsProcessPageRequest(HttpServletRequest httpRequest, 
          IProcessModelVersion pmv, String requestPath,
          Map<String, Object> parameters, ITask task, ISession session)
  {
    return new HttpProcessPageRequest(httpRequest, PageRequestType.CMS, pmv,
            requestPath, parameters, task, session);
  }

  public static IPageRequest createHttpWebContentPageRequest(
          HttpServletRequest httpRequest, IProcessModelVersion pmv,
          String requestPath, Map<String, Object> parameters, ISession session)
  {
    return new PageRequest(httpRequest, PageRequestType.WEBCONTENT, pmv, requestPath, parameters, session);
  }
  
  public static IProcessPageRequest createHttpWebContentProcessPageRequest(HttpServletRequest httpRequest, 
          IProcessModelVersion pmv, String requestPath,
          Map<String, Object> parameters, ITask task, ISession session)
  {
    return new HttpProcessPageRequest(httpRequest, PageRequestType.WEBCONTENT,
            pmv, requestPath, parameters, task, session);
  }
}
