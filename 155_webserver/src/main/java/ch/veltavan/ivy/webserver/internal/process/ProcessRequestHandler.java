/*
 * Request strategy for process and offline-form requests. It resolves or creates the workflow task
 * a request belongs to, then hands the request to the page archive engine of the process model
 * version. POST bodies are first parsed into the request's parameters; multipart forms also save
 * uploaded files into the session's file area. A task id parameter selects an existing task, which
 * is resumed for process requests or checked for offline forms. Without it, the request path must
 * name a released process start, and a new task and case are created. Local requests to the mail
 * notification starts from an unknown user are authenticated as the system user first.
 */
package ch.veltavan.ivy.webserver.internal.process;

import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.htmldialog.request.HttpProcessRequestFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.restricted.TomcatMigrationUtil;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.webserver.internal.IvyRequest;
import ch.veltavan.ivy.webserver.internal.request.ParameterHandler;
import ch.veltavan.ivy.webserver.internal.RedirectToLoginPage;
import ch.veltavan.ivy.webserver.internal.RequestKind;
import ch.veltavan.ivy.webserver.internal.RequestTaskFinder;
import ch.veltavan.ivy.webserver.internal.exception.TaskNotAvailableRequestExceptionStrategy;
import ch.veltavan.ivy.webserver.internal.location.ServletGeoPositionUpdater;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.StandardProcessType;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

class ProcessRequestHandler implements RequestHandlerStrategy
{
  private static final String METHOD_POST = "POST";
  /**
   * Owning servlet, giving access to the server's page archive manager and to the local-host
   * check.
   */
  private IvyProcessServlet servlet;

  public ProcessRequestHandler(IvyProcessServlet servlet)
  {
    this.servlet = servlet;
  }

  @Override
  public boolean canHandle(RequestExtension extension)
  {
    // Both the process and offline-form extensions are accepted; setRequestKind later tells them
    // apart.
    if (RequestExtension.PROCESS_EXTENSION != extension && RequestExtension.OFFLINE_FORM_EXTENSION != extension)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public void process(IvyRequest request, HttpServletResponse response) throws Exception
  {
    setRequestKind(request);
    processGetOrPost(request, response);
  }

  private void setRequestKind(IvyRequest request)
  {
    // The kind is derived again from the path info rather than from canHandle's argument. Any
    // other extension leaves the request kind unchanged.
    RequestExtension extension = RequestExtension.getRequestExtension(request.getHttpRequest().getPathInfo());
    if (extension == RequestExtension.PROCESS_EXTENSION)
    {
      request.setRequestKind(RequestKind.PROCESS);
    }
    else if (extension == RequestExtension.OFFLINE_FORM_EXTENSION)
    {
      request.setRequestKind(RequestKind.OFFLINE_FORM);
    }
  }

  private void processGetOrPost(IvyRequest ivyRequest, HttpServletResponse response) throws RequestException, IOException
  {
    // The comparison is exact and case-sensitive. Every method other than "POST", such as GET or
    // HEAD, goes straight to processing without parsing a body.
    if (ivyRequest.getHttpRequest().getMethod().equals(METHOD_POST))
    {
      processProcessPostRequest(ivyRequest, response);
    }
    else
    {
      processProcessRequest(ivyRequest, response);
    }
  }

  @SuppressWarnings("unchecked")
  private void processProcessPostRequest(IvyRequest request, HttpServletResponse response) throws RequestException, PersistencyException, ServiceException, IOException
  {
    Map<String, Object> parameters = null;
    String contentType = request.getHttpRequest().getContentType();
    // Example: "multipart/form-data; boundary=x" matches the prefix and stores posted files.
    // "application/x-www-form-urlencoded" takes the plain parameter path.
    if (contentType != null && contentType.startsWith("multipart/form-data"))
    {
      try
      {
        File uploadDir = request.getApplication().getSessionFileArea(request.getSession());
        parameters = ParameterHandler.getHttpPostAndGetParametersAndPostedFiles(request.getHttpRequest(), uploadDir);
      }
      catch (IOException ex)
      {
        // Upload failures are turned into a 500 RequestException.
        throw RequestException.internalServerError(ex).build();
      }
    }
    else
    {
      // Plain parameters are converted from the string-array form into the Object map kept on the
      // request.
      parameters = TomcatMigrationUtil.convertFromStringArrayToObject(ParameterHandler.getParameters(request.getHttpRequest()));
    }
    request.setParameters(parameters);
    processProcessRequest(request, response);
  }

  private void processProcessRequest(IvyRequest request, HttpServletResponse response) throws RequestException, PersistencyException, ServiceException, IOException
  {
    // Null means a login redirect has already been sent, so no process request follows.
    ITask task = findTask(request, response);
    if (task == null)
    {
      return;
    }
    updateGeoPosition(task, request);
    // Uses the task that findTask stored on the request, together with the parameters set by the
    // POST path.
    IProcessRequest processRequest = HttpProcessRequestFactory.createRootHttpProcessRequest(request.getHttpRequest(),
            request.getProcessModelVersion(), request.getUnparsedRequestPath(), request.getParameters(), request.getTask(),
            request.getSession());
    IResponse httpResponse = ResponseFactory.createRootHttpResponse(response);
    servlet.getServer().getPageArchiveManager().getPageArchiveEngine(processRequest.getProcessModelVersion()).processProcessRequest(processRequest, httpResponse);
  }

  private void updateGeoPosition(ITask task, IvyRequest request)
  {
    new ServletGeoPositionUpdater(task, request.getSession(), request.getHttpRequest()).update();
  }

  private ITask findTask(IvyRequest request, HttpServletResponse response) throws RequestException, IOException
  {
    // The value is read through the XSS-aware accessor. Whether the parameter is present chooses
    // between continuing an existing task and starting a new one.
    String taskStr = request.getParameterXssAware(ReservedRequestParameter.TASK_ID.getParameter());
    if (taskStr != null)
    {
      return findRunningOrSuspendedTask(request, response, taskStr);
    }
    return createProcessStartTask(request);
  }

  private ITask findRunningOrSuspendedTask(IvyRequest request, HttpServletResponse response, String taskStr) throws RequestException, IOException
  {
    ITask task = null;
    try
    {
      task = new ProcessRequestTaskFinder(request).findTask(taskStr);
    }
    catch (RedirectToLoginPage ex)
    {
      // A login redirect is sent directly here and reported to the caller as a null task instead
      // of an exception.
      RequestTaskFinder.redirectToLoginPage(request, response);
      return null;
    }
    request.setTask(task);
    // The task must belong to the application named in the request URI, otherwise a 400
    // RequestException is thrown.
    if (!request.getApplication().equals(request.getTask().getApplication()))
    {
      throw RequestException.badRequest()
        .withMessage("The application in request uri is not equal with the application of the task.")
        .build();
    }
    return task;
  }

  private ITask createProcessStartTask(IvyRequest request) throws RequestException
  {
    IProcessStart processStart = getProcessStart(request);
    // Runs before createTask, so a mail notification task is created after the session has been
    // authenticated as the system user.
    executeMailNotificationProcessAsSystem(request, processStart);
    return createTask(request, processStart);
  }

  private IProcessStart getProcessStart(IvyRequest info) throws PersistencyException, RequestException
  {
    IProcessStart processStart = info.getProcessModelVersion().findProcessStart(info.getUnparsedRequestPath());
    // When the full path is not found and contains at least two slashes, a second lookup drops
    // everything up to and including the first slash. Example: "a/b/start.ivp" is retried as
    // "b/start.ivp"; "a/start.ivp" gets no retry.
    if (processStart == null && info.getUnparsedRequestPath().indexOf('/') != info.getUnparsedRequestPath().lastIndexOf('/'))
    {
      String reqUri = info.getUnparsedRequestPath();
      reqUri = reqUri.substring(reqUri.indexOf('/') + 1, reqUri.length());
      processStart = info.getProcessModelVersion().findProcessStart(reqUri);
    }
    if (processStart != null)
    {
      // A start found on a version that is not RELEASED gives 403. A start not found at all gives
      // 404, with the untrimmed path in the message.
      if (info.getProcessModelVersion().getReleaseState() != ReleaseState.RELEASED)
      {
        throw RequestException.forbidden()
                .withMessage("It is not allowed to start a case on the process model version ''{0}''<br>" +
                  "of process model ''{1}'' of web application ''{2}'' because it is not released.")
                .withArgument(info.getProcessModelVersion().getVersionNumber())
                .withArgument(info.getProcessModel().getName())
                .withArgument(info.getApplication().getName())
                .build();
      }
      return processStart;
    }
    throw RequestException.notFound()
            .withMessage("The process start with uri ''{0}'' in process model version ''{1}'' of process model ''{2}'' of web application ''{3}'' was not found.")
            .withArgument(info.getUnparsedRequestPath())
            .withArgument(info.getProcessModelVersion().getVersionNumber())
            .withArgument(info.getProcessModel().getName())
            .withArgument(info.getApplication().getName())
            .build();
  }

  private void executeMailNotificationProcessAsSystem(IvyRequest request, IProcessStart processStart) throws RequestException
  {
    ISession session = request.getSession();
    // All three conditions must hold: the request comes from the local host, the session user is
    // unknown, and the start is a mail notification process.
    if (servlet.isLocalHostRequest(request.getHttpRequest()) && 
            session.isSessionUserUnknown() && 
            isStandardMailNotificationProcess(processStart))
    {
      try
      {
        session.authenticateSessionUser(session.getSecurityContext().getSystemUser(), "SYSTEM");
      }
      catch (AuthenticationException ex)
      {
        throw RequestException.internalServerError(ex).build();
      }
    }
  }

  /**
   * True only when a start element exists for the start's request path and its trigger signature
   * maps to one of the two mail notification process types.
   */
  public boolean isStandardMailNotificationProcess(IProcessStart processStart) throws PersistencyException
  {
    IStartElement startElement = processStart.getProcessModelVersion().findStartElement(processStart.getRequestPath());
    if (startElement == null)
    {
      return false;
    }
    StandardProcessType standardProcessType = StandardProcessType.getValueFromSignature(startElement.getTriggerSignature());
    if (StandardProcessType.MailNotificationDailyTaskSummary != standardProcessType &&
      StandardProcessType.MailNotificationNewTask != standardProcessType)
    {
      return false;
    }
    return true;
  }

  private ITask createTask(IvyRequest request, IProcessStart processStart) throws PersistencyException
  {
    // Creates both task and case in the workflow session and records the task on the request for
    // the steps that follow.
    ITask task = request.getWorkflowSession().createTaskAndCase(processStart);
    request.setTask(task);
    return task;
  }

  /**
   * Overrides the base finder's lookup for tasks not in work, choosing by the request kind that
   * setRequestKind stored earlier.
   */
  private static class ProcessRequestTaskFinder extends RequestTaskFinder
  {
    public ProcessRequestTaskFinder(IvyRequest request)
    {
      super(request);
    }
    
    @Override
    protected ITask findAndPrepareNonWorkingTask(long taskId) throws Exception
    {
      if (request.getRequestKind() == RequestKind.PROCESS)
      {
        return resumeSuspendedTask(taskId);
      }
      else if (request.getRequestKind() == RequestKind.OFFLINE_FORM)
      {
        return findOfflineTask(taskId);
      }
      // Reached when the kind is neither PROCESS nor OFFLINE_FORM, for example when setRequestKind
      // saw another extension.
      throw new IllegalStateException("Wrong request kind " + request.getRequestKind());
    }
    
    private ITask resumeSuspendedTask(long taskId) throws Exception
    {
      // The workflow session tries to resume the task for this request path. A failed result is
      // passed to the exception strategy, which builds the request exception.
      ResumeTaskResult resumeResult = request.getWorkflowSession().resumeTask(taskId, request.getUnparsedRequestPath());
      if (!resumeResult.wasSuccessful())
      {
        TaskNotAvailableRequestExceptionStrategy.create(resumeResult, request.getSession(), request.getHttpRequest()).throwException();
      }
      return resumeResult.getResumedTask();
    }

    private ITask findOfflineTask(long taskId) throws Exception
    {
      // Offline tasks are not resumed. The task is looked up, then checked in turn against the
      // request path and the session user, and each failure goes through the same exception
      // strategy.
      ITask task = request.getWorkflowSession().getWorkflowContext().findTask(taskId);
      if (task == null)
      {
        TaskNotAvailableRequestExceptionStrategy.create(ResumeTaskResult.taskNotFound(taskId), request.getSession(), request.getHttpRequest()).throwException();
        return null;
      }
      ResumeTaskResult resumeResult = task.canResumeWithRequestPath(request.getUnparsedRequestPath());
      if (!resumeResult.wasSuccessful())
      {
        TaskNotAvailableRequestExceptionStrategy.create(resumeResult, request.getSession(), request.getHttpRequest()).throwException();
        return null;
      }
      resumeResult = task.canUserResumeTask(request.getSession());
      if (!resumeResult.wasSuccessful())
      {
        TaskNotAvailableRequestExceptionStrategy.create(resumeResult, request.getSession(), request.getHttpRequest()).throwException();
        return null;
      }
      return task;
    }
  }
}
