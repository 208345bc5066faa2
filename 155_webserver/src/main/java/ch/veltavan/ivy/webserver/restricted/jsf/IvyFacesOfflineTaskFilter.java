/*
 * Serves requests for an offline task. It reads a task id from a "task/<id>" path, looks the task
 * up, authenticates a session against the task's application and checks whether that session may
 * resume the task. Only after a successful check does the rest of the filter chain run. It runs
 * nested inside application, session, process model version and task contexts, and each of these
 * values is also stored in the request context. A missing task, a task that is not an offline task
 * and a refused resume all end in the exception built by TaskNotAvailableRequestExceptionStrategy.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.request.restricted.basic.BasicAuthProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.core.auth.bearer.JwtTokenHeader;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.webserver.internal.exception.TaskNotAvailableRequestExceptionStrategy;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.session.auth.JwtAuthProvider;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;
import ch.veltavan.util.callable.Executable;

import jakarta.inject.Inject;

public class IvyFacesOfflineTaskFilter extends AbstractFilter
{
  @Inject private IWorkflowManager workflowManager;

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    long taskId = parseTaskId(requestContext);

    var task = workflowManager.findTask(taskId);
    var session = getAndAuthenticateSession(requestContext, task);
    verifyTaskAccess(taskId, task, session, requestContext);

    // Reaching this line needs a successful resume result, which determineResumeResult only
    // produces for a non-null offline task, so task is set here.
    var offlineTaskContext = new OfflineTaskContext(requestContext, session, task);
    offlineTaskContext.executeInContext(chain::next);
  }

  /**
   * Consumes two path parts: the first must be the literal "task" and the second is parsed as the
   * id. So "task/42" gives 42, while "tasks/42" and "task/abc" end in the same bad-request
   * exception.
   */
  private static long parseTaskId(HttpRequestContext requestContext) throws RequestException
  {
    if (!"task".equals(requestContext.path().getNextPart()))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Wrong request path format")
              .messageContentPath("WrongPathFormat")
              .build();
    }
    var taskIdStr = requestContext.path().getNextPart();
    // Long.parseLong throws NumberFormatException on a non-numeric or missing id.
    try
    {
      return Long.parseLong(taskIdStr);
    }
    catch (NumberFormatException ex)
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Wrong request path format")
              .messageContentPath("WrongPathFormat")
              .build();
    }
  }

  private static ISession getAndAuthenticateSession(HttpRequestContext requestContext, ITask task) throws RequestException
  {
    if (task == null)
    {
      return null;
    }
    ISecurityContextInternal securityContext = (ISecurityContextInternal) task.getApplication().getSecurityContext();
    var session = securityContext.getSessionFor(requestContext.request(), requestContext.response());
    var principal = requestContext.request().getUserPrincipal();
    // A principal already set on the servlet request means the container authenticated it before
    // this filter, so the session is returned without reading any header.
    if (principal != null)
    {
      return session;
    }
    var basic = new BasicAuthProvider(requestContext.request());
    // The basic and bearer steps are independent: each acts only when its own form of
    // Authorization header is found, and both work on the same session object.
    if (basic.isAuthorizationSet())
    {
      basic.doHttpBasicAuth(session);
    }
    var bearer = JwtTokenHeader.parse(requestContext.request().getHeader("Authorization"));
    if (bearer.isPresent())
    {
      JwtAuthProvider.doAuth(session, bearer.get());
    }
    return session;
  }

  private static void verifyTaskAccess(long taskId, ITask task, ISession session,
          HttpRequestContext requestContext) throws Exception
  {
    var resumeResult = determineResumeResult(taskId, task, session);
    if (resumeResult.wasSuccessful())
    {
      return;
    }
    // Before the exception is thrown, the task's application and the session are stored in the
    // request context so they are present while it propagates. With no task there is nothing to
    // store and the session is null.
    if (task != null)
    {
      requestContext.set(IApplication.class, task.getApplication());
      requestContext.set(ISession.class, session);
    }
    TaskNotAvailableRequestExceptionStrategy
            .create(resumeResult, session, requestContext.request())
            .throwException();
  }

  private static ResumeTaskResult determineResumeResult(long taskId, ITask task, ISession session)
  {
    // An existing task that is not an offline task gets the same not-found result as an unknown
    // id, so this path only ever resumes offline tasks.
    if (task == null || !task.isOfflineTask())
    {
      return ResumeTaskResult.taskNotFound(taskId);
    }
    return task.canUserResumeTask(session);
  }

  /**
   * Runs an action four scopes deep, outermost first: application, session, process model version,
   * task. Each step stores its value in the request context, opens its scope and calls the next
   * step from inside it, so the final action sees all four at once.
   */
  private static final class OfflineTaskContext
  {
    private final HttpRequestContext requestContext;
    private final ISession session;
    private final ITask task;

    public OfflineTaskContext(HttpRequestContext requestContext, ISession session, ITask task)
    {
      super();
      this.requestContext = requestContext;
      this.session = session;
      this.task = task;
    }

    public void executeInContext(Executable executable) throws Exception
    {
      var application = task.getApplication();
      requestContext.set(IApplication.class, application);

      var applicationContext = new ApplicationContext(application);
      applicationContext.executeInContext(() -> executeInSessionContext(executable));
    }

    private void executeInSessionContext(Executable executable) throws Exception
    {
      requestContext.set(ISession.class, session);

      var sessionContext = new SessionContext(session);
      sessionContext.executeInContext(() -> executeInPmvContext(executable));
    }

    private void executeInPmvContext(Executable executable) throws Exception
    {
      var pmv = task.getProcessModelVersion();
      requestContext.set(IProcessModelVersion.class, pmv);

      ProcessModelVersionContext pmvContext = new ProcessModelVersionContext(pmv);
      pmvContext.executeInContext(() -> executeInTaskContext(executable));
    }

    private void executeInTaskContext(Executable executable) throws Exception
    {
      requestContext.set(ITask.class, task);

      var taskContext = new TaskContext(task);
      taskContext.executeInContext(executable);
    }
  }
}
