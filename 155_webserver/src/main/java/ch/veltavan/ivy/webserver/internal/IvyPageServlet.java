/*
 * Handles page requests. It resolves the application, process model version and session from the
 * request path. When a task id parameter is present, it first checks the URL session id against
 * the HTTP session. It then finds the task, either already ended or resumed, and requires that the
 * task belongs to the application of the path. createPageRequest builds a process or global page
 * request for either CMS or web content. The request then goes to the page archive engine when a
 * task is set, or otherwise to the page engine of the process model version. getCmsDestination
 * maps a CMS page path to the URI of the content to render.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.impl.LayoutAndStyleFinder;
import ch.veltavan.ivy.datawrapper.DataWrapperDialog;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.htmldialog.request.IPageResponse;
import ch.veltavan.ivy.htmldialog.request.IProcessPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestFactory;
import ch.veltavan.ivy.htmldialog.request.PageResponseFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.webserver.internal.exception.TaskNotAvailableRequestExceptionStrategy;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ResumeTaskResult;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class IvyPageServlet extends AbstractServlet
{
  private static final long serialVersionUID = 442296740666962389L;

  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest, HttpServletResponse response) throws IOException,
          ServletException, RequestException, ServiceException, PersistencyException
  {
    // The kind is set before the task lookup because PageRequestTaskFinder asserts that the
    // request kind is PAGE.
    ivyRequest.setRequestKind(RequestKind.PAGE);
    analyzePathForApplication(ivyRequest);
    analyzePathForProcessModelVersion(ivyRequest);
    setSession(ivyRequest);

    // When the container took the session id from the URL, the response also gets the session
    // cookie through HttpUtil.setSessionCookie.
    if (ivyRequest.getHttpRequest().isRequestedSessionIdFromURL())
    {
      HttpUtil.setSessionCookie(response, ivyRequest.getHttpRequest());
    }

    String taskStr = ivyRequest.getParameterXssAware(ReservedRequestParameter.TASK_ID.getParameter());
    // Without a task id parameter no task is set, and the request becomes a global page request
    // below.
    if (! StringUtils.isEmpty(taskStr))
    {
      try
      {
        // A sessionId URL parameter that differs from the HTTP session id redirects to the
        // redirectError page before any task lookup.
        if (originateFromConflictingSessions(ivyRequest))
        {
          redirectToRedirectErrorPage(ivyRequest, response);
          return;
        }

        ITask task = findTask(ivyRequest, taskStr);
        ivyRequest.setTask(task);
      }
      catch (RedirectToLoginPage ex)
      {
        // The finder signals a needed login through RedirectToLoginPage. The response then becomes
        // that redirect, and nothing else is processed.
        RequestTaskFinder.redirectToLoginPage(ivyRequest, response);
        return;
      }

      // A task from an application other than the one in the request path ends the request with a
      // bad request error.
      if (!ivyRequest.getApplication().equals(ivyRequest.getTask().getApplication()))
      {
        throw RequestException.badRequest()
          .withMessage("The application in request uri is not equal with the application of the task.").build();
      }
    }

    IPageRequest pageRequest = createPageRequest(ivyRequest);

    IPageResponse pageResponse = PageResponseFactory.createHttpPageResponse(response);

    if (ivyRequest.getTask() != null)
    {
      //page execution...
      assert pageRequest instanceof IProcessPageRequest : "Request must be a process page request if task is set!";
      // The cast relies on createPageRequest returning a process page request whenever a task is
      // set, as the assert above states.
      getServer().getPageArchiveManager().getPageArchiveEngine(pageRequest.getProcessModelVersion()).
      processProcessPageRequest((IProcessPageRequest)pageRequest, pageResponse);
    }
    else
    {
      //page generation...
      getServer().getPageEngineManager().getPageEngine(pageRequest.getProcessModelVersion()).handleRequest(pageRequest, pageResponse);
    }
  }

  /**
   * Redirects to the redirectError page of the workflow of the request's application.
   *
   * @param request current request
   * @param response servlet response
   * @throws IOException
   * @throws PersistencyException
   */
  private static final void redirectToRedirectErrorPage(IvyRequest request, HttpServletResponse response)
    throws IOException, PersistencyException
  {
    // For context path "/ivy" and application "app", the URI is "/ivy/" plus the workflow prefix
    // path plus "/app/redirectError".
    StringBuffer redirectUriBuffer = new StringBuffer();
    redirectUriBuffer
      .append(request.getHttpRequest().getContextPath())
      .append('/')
      .append(RequestPrefixPath.WORKFLOW.getPrefixPath()).append("/")
      .append(request.getApplication().getName()).append("/")
      .append("redirectError");
    response.sendRedirect(redirectUriBuffer.toString());
  }

  private ITask findTask(IvyRequest ivyRequest, String taskStr) throws PersistencyException, RequestException,
          RedirectToLoginPage
  {
    // A new finder bound to this request is created on each call. The page-specific lookup is the
    // override below.
    RequestTaskFinder taskFinder = new PageRequestTaskFinder(ivyRequest);
    return taskFinder.findTask(taskStr);
  }

  private final class PageRequestTaskFinder extends RequestTaskFinder
  {

    private PageRequestTaskFinder(IvyRequest request)
    {
      super(request);
    }

    @Override
    protected ITask findAndPrepareNonWorkingTask(long taskId) throws Exception
    {
      // Only doRespondAsSystem creates this finder, and it has already set the kind to PAGE.
      assert request.getRequestKind() == RequestKind.PAGE : "Not expected request kind!";

      //is task already end...
      ITask task = this.request.getWorkflowSession().findEndedTask(taskId);
      if (task != null)
      {
        // An ended task is returned as it is, without being resumed.
        return task;
      }

      //task is not end, must be resumed...
      ResumeTaskResult resumeResult = this.request.getWorkflowSession().resumeTask(taskId, this.request.getUnparsedRequestPath());
      if (!resumeResult.wasSuccessful())
      {
        // The strategy is built from the resume result, the session and the HTTP request, and
        // throwException raises the matching request exception.
        TaskNotAvailableRequestExceptionStrategy.create(resumeResult, this.request.getSession(), this.request.getHttpRequest()).throwException();
      }
      return resumeResult.getResumedTask();
    }
  }

  private boolean originateFromConflictingSessions(IvyRequest ivyRequest)
  {
    // getSession() creates an HTTP session if the request has none, so there is always an id to
    // compare.
    String requestSessionId = ivyRequest.getHttpRequest().getSession().getId();
    String urlSessionId = ivyRequest.getParameterXssAware(ReservedRequestParameter.SESSION_ID.getParameter());

    // A missing or blank sessionId parameter never counts as a conflict.
    if (StringUtils.isBlank(urlSessionId))
    {
      return false;
    }

    // The comparison ignores case, so "ABC123" and "abc123" count as the same session.
    return !urlSessionId.equalsIgnoreCase(requestSessionId);
  }

  /**
   * Creates the page request that fits the request path: a process page request
   * if a task is set, otherwise a global page request; each either for a CMS
   * content page or for web content.
   *
   * @param ivyRequest current request
   * @return page request
   * @throws RequestException
   */
  private IPageRequest createPageRequest(IvyRequest ivyRequest) throws RequestException
  {
    IPageRequest pageRequest;
    String requestUri = ivyRequest.getUnparsedRequestPath();
    if (ivyRequest.getTask() != null) // task is available
    {
      if (RequestExtension.CONTENT_PAGE_EXTENSION.hasExtension(requestUri))
      {
        String cmsUri;
        // When the path is exactly the content page extension, the CMS URI is empty and
        // getCmsDestination is skipped, so no page id parameter is added.
        if (requestUri.equalsIgnoreCase(RequestExtension.CONTENT_PAGE_EXTENSION.getExtension()))
        {
          cmsUri = "";
        }
        else
        {
          // Unlike the global branch, this passes the request's own parameter map, so the page id
          // is written into the request parameters that the process page request then receives.
          Map<String, Object> parameters = ivyRequest.getParameters();
          cmsUri = getCmsDestination(ivyRequest, parameters);
        }
        pageRequest = PageRequestFactory.createHttpCmsProcessPageRequest(ivyRequest.getHttpRequest(),
                        ivyRequest.getProcessModelVersion(),
                        cmsUri,
                        ivyRequest.getParameters(),
                        ivyRequest.getTask(),
                        ivyRequest.getSession(),
                        getServer().getWebServer().getServerPortResolver());
      }
      else
      {
        // Web content paths get a leading slash, for example "form.html" becomes "/form.html".
        pageRequest = PageRequestFactory.createHttpWebContentProcessPageRequest(ivyRequest.getHttpRequest(),
                ivyRequest.getProcessModelVersion(),
                new StringBuilder("/").append(requestUri).toString(),
                ivyRequest.getParameters(),
                ivyRequest.getTask(),
                ivyRequest.getSession(),
                getServer().getWebServer().getServerPortResolver());
      }
    }
    else // no task then global
    {
      if (RequestExtension.CONTENT_PAGE_EXTENSION.hasExtension(requestUri))
      {
        final Map<String, Object> parameters = new HashMap<String, Object>(ivyRequest.getParameters()); // because we can change this and does not want to change original
        // The page id goes into the copied map, and that copy is what the CMS page request
        // receives.
        String cmsUri = getCmsDestination(ivyRequest, parameters);
        pageRequest = PageRequestFactory.createHttpCmsPageRequest(ivyRequest.getHttpRequest(),
                        ivyRequest.getProcessModelVersion(),
                        cmsUri,
                        parameters,
                        ivyRequest.getSession());
      }
      else
      {
        pageRequest = PageRequestFactory.createHttpWebContentPageRequest(ivyRequest.getHttpRequest(),
                        ivyRequest.getProcessModelVersion(),
                        new StringBuilder("/").append(requestUri).toString(),
                        ivyRequest.getParameters(),
                        ivyRequest.getSession());
      }
    }
    return pageRequest;
  }

  /**
   * Resolves the CMS content object of the request path to the uri of the
   * content to render and stores the page id in the given parameters.
   *
   * @param ivyRequest current request
   * @param parameters parameters that receive the page id
   * @return uri of the content to render
   * @throws RequestException
   */
  private String getCmsDestination(IvyRequest ivyRequest, Map<String, Object> parameters) throws RequestException
  {
    // The page id is stored before the lookup, so it is in the map even when the lookup below
    // throws.
    String pageName = RequestUriFactory.convertHttpPageUriToCmsUri(ivyRequest.getUnparsedRequestPath());
    parameters.put(ReservedRequestParameter.PAGE_ID.getParameter(), pageName);

    try
    {
      IContentManagementSystem cms = ivyRequest.getContentManagementSystem();
      IContentObject co = cms.findContentObject(pageName);

      // A missing content object, or one without any values, is reported as not found.
      if (co == null || co.getValues().size() == 0)
      {
        throw RequestException.notFound().withMessage("Content object {0} not found.").withArgument(pageName).build();
      }

      IContentObjectType coType = co.getContentObjectType();
      if (CoType.PAGE.matches(coType))
      {
        // For a page, the layout value valid now for the session's content locale is chosen. The
        // URI becomes layout URI, "/", the value's GUID, then the JSP extension.
        IContentObject layout = LayoutAndStyleFinder.getPageLayout(co);
        IContentObjectValue layoutValue = layout.getValue(new Date(),
        ivyRequest.getSession().getContentLocale());

        StringBuilder redirectUri = new StringBuilder();
        redirectUri.append(layout.getUri());
        redirectUri.append('/');
        redirectUri.append(layoutValue.getGuid());
        redirectUri.append(RequestExtension.JSP_EXTENSION.getExtension());

        return redirectUri.toString();
      }
      else if (DataWrapperDialog.isCoTypeAbleToActAsPage(co.getContentObjectType()))
      {
        StringBuilder redirectUri = new StringBuilder();
        // Other types that can act as a page use the object's own URI, the GUID of its current
        // value for the content locale, and the type's file extension.
        IContentObjectValue cov = co.getValue(new Date(), ivyRequest.getSession().getContentLocale());
        redirectUri.append(co.getUri());
        redirectUri.append('/');
        redirectUri.append(cov.getGuid());
        redirectUri.append(co.getContentObjectType().getFileExtension());

        return redirectUri.toString();
      }
      else
      {
        // Any other content object type cannot be rendered as a page, and the error names the
        // object's URI.
        throw RequestException.notFound().withMessage("Content object {0} cannot be used as page.")
                .withArgument(co.getUri()).build();
      }
    }
    catch (PersistencyException ex)
    {
      // Persistence failures during the lookup become an internal server error that names the
      // page.
      throw RequestException.internalServerError(ex).withMessage("Exception at CMS page lookup! {0}")
              .withArgument(pageName).build();
    }
  }

}
