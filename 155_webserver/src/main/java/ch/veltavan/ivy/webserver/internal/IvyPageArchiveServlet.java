/*
 * Serves the stored content of a task's page archive. It resolves the application and session from
 * the request, then reads the task and page archive identifiers from the parameters. An execution
 * session code in the parameters can select another session to act as. The archive is then looked
 * up inside a security context call for that session, and its content is written with the
 * archive's own content type. doRespondAsSystem marks the request kind and turns every failure
 * that is not already a RequestException into an internal server error.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.request.ExecutionSessionCodeBuilder;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IPageArchive;
import ch.veltavan.ivy.workflow.ITask;

import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that delivers the archived content of a page of a task.
 */
public class IvyPageArchiveServlet extends AbstractServlet
{
  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest, HttpServletResponse response) throws RequestException
  {
    ivyRequest.setRequestKind(RequestKind.PAGEARCHIVE);

    try
    {
      processPageArchiveRequest(ivyRequest, response);
    }
    catch (RequestException ex)
    {
      // Rethrown unchanged so that the not-found errors built below keep their status instead of
      // being wrapped by the next catch.
      throw ex;
    }
    catch (Exception ex)
    {
      throw RequestException.internalServerError(ex).build();
    }
  }

  private void processPageArchiveRequest(final IvyRequest request, HttpServletResponse response) throws Exception
  {
    // by setting the session every request must be valid
    analyzePathForApplication(request);

    setSession(request);

    ISession executionSession = null;
    IPageArchive pageArchive = null;

    String paraTaskId = request.getParameter(ReservedRequestParameter.TASK_ID.getParameter());
    String paraPageArchiveId = request.getParameter(ReservedRequestParameter.PAGE_ARCHIVE_ID.getParameter());
    final long taskId;
    final long pageArchiveId;
    try
    {
      // A missing parameter becomes -1. A non-numeric one such as "abc" raises
      // NumberFormatException, which is reported as not found rather than as a bad request.
      taskId = paraTaskId == null ? -1 : Long.parseLong(paraTaskId);
      pageArchiveId = paraPageArchiveId == null ? -1 : Long.parseLong(paraPageArchiveId);
    }
    catch (NumberFormatException ex)
    {
      throw RequestException.notFound().withMessage("Missing or illegal parameter.").build();
    }

    // The request is rejected only when both identifiers are missing or not positive. For example,
    // taskId=5 without an archive id passes with pageArchiveId -1, and the lookups below decide
    // the outcome.
    if (taskId <= 0 && pageArchiveId <= 0)
    {
      throw RequestException.notFound().withMessage("Missing or illegal parameter.").build();
    }

    //
    // Try to find the execution session if given as parameter
    //
    String requestSessionCode = request.getParameterXssAware(ReservedRequestParameter.PAGE_ARCHIVE_EXECUTION_SESSION
            .getParameter());
    // The code carries an ivy session id and an HTTP session id. The other session is adopted only
    // when it exists and its HTTP session identifier equals the one in the code. An unparsable
    // code, an unknown id or a mismatch leaves executionSession null.
    if (requestSessionCode != null)
    {
      ExecutionSessionCodeBuilder executionSessionCodeBuilder = ExecutionSessionCodeBuilder
              .createInstance(requestSessionCode);
      if (executionSessionCodeBuilder != null)
      {
        Integer ivySessionId = executionSessionCodeBuilder.getIvySessionId();
        String jSessionId = executionSessionCodeBuilder.getjSessionId();

        ISession ivyRequestSession = request.getSession().getSecurityContext().findSession(ivySessionId);
        if (ivyRequestSession != null)
        {
          String httpSessionIdentifier = ivyRequestSession.getHttpSessionIdentifier();
          if (jSessionId.equals(httpSessionIdentifier))
          {
            executionSession = ivyRequestSession;
          }
        }
      }
    }

    if (executionSession == null)
    {
      // Without a matching execution session, the request's own session is used.
      executionSession = request.getSession();
    }

    // The task and its page archive are looked up as the execution session.
    pageArchive = request.getApplication().getSecurityContext().executeAs(new Callable<IPageArchive>()
    {
      @Override
      public IPageArchive call() throws Exception
      {
        ITask findTask = request.getWorkflowSession().getWorkflowContext().findTask(taskId);

        if (findTask == null)
        {
          throw RequestException
                   .notFound()
                   .withMessage(
                           "The task with identifier ''{0}'' was already finished or does not exist (Session identifier is ''{1}'').")
                   .withArgument(taskId).withArgument(request.getSession().getIdentifier()).build();
        }

        // The archive is searched only within the found task, so an archive id that is not related
        // to that task gives null and a not-found error.
        IPageArchive tmpPageArchive = findTask.getPageArchive(pageArchiveId);
        if (tmpPageArchive == null)
        {
          throw RequestException
                   .notFound()
                   .withMessage(
                           "The page archive with identifier ''{0}'' was not found or not related with given task identifier ''{1}''.")
                   .withArgument(pageArchiveId).withArgument(taskId).build();
        }

        return tmpPageArchive;
      }
    }, executionSession);

    // The replace URI is "?" followed by the raw query string, for example
    // "?taskId=5&pageArchiveId=7". It is passed together with the absolute base URI of the context
    // path to the page archive manager.
    String replaceUri = new StringBuilder(String.valueOf('?')).append(request.getHttpRequest().getQueryString())
            .toString();
    String contextPath = request.getHttpRequest().getContextPath();
    String servletBaseUri = HttpUtil.getAbsoluteBaseUri(request.getHttpRequest(), contextPath);
    String pageArchiveContent = getServer().getPageArchiveManager().getPageContentFromArchive(replaceUri,
            servletBaseUri, pageArchive);

    // The content type is set before getWriter is called, because by the servlet rules a later
    // call no longer changes the writer's character encoding.
    response.setContentType(pageArchive.getPageContentType());
    response.getWriter().write(pageArchiveContent);
  }

}
