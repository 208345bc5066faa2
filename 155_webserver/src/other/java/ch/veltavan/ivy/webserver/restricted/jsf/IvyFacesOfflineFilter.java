/*
 * Serves JSF dialogs of offline tasks. The request path names a task id and a dialog id, and the
 * task is loaded from it. The session of the task's application is taken from the request and put
 * through HTTP basic authentication, and that session must be allowed to resume the task. Only
 * then is a dialog runtime created with the dialog id, task, session, start request path without
 * its last segment, and the start method of the task's user dialog configuration. The injected
 * fields are filled in init, and every failure reaches the caller wrapped in a ServletException.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.restricted.IUserDialogStartConfig;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.ExternalOfflineViewPath;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.BasicAuthProvider;
import ch.veltavan.ivy.richdialog.exec.UserDialogRuntimeCreator;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.IvyRequest;
import ch.veltavan.ivy.webserver.internal.exception.TaskNotAvailableRequestExceptionStrategy;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.ResumeTaskResult;

import javax.inject.Inject;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class IvyFacesOfflineFilter extends IvyFacesFilter {

  @Inject
  private UserDialogRuntimeCreator creator;
  @Inject
  private IWorkflowManager wfManager;

  public IvyFacesOfflineFilter() {
    super();
  }

  @Override
  public DialogRuntime getDialogRuntime(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException {
    String requestPath = httpRequest.getPathInfo();
    ExternalOfflineViewPath viewPath = ExternalOfflineViewPath.fromPathString(requestPath);
    String taskIdStr = viewPath.getTaskId();
    String userDialogId = viewPath.getDialogId();

    try {
      // A non-numeric task id throws NumberFormatException, which the catch below wraps like any
      // other failure.
      long taskId = Long.parseLong(taskIdStr);

      // If findTask returns null, the session stays null and verifyTaskAccess reports the task id
      // as not found.
      ITask task = wfManager.findTask(taskId);
      // The session is authenticated before the access check because canUserResumeTask is
      // evaluated against this session.
      ISession session = getAndAuthenticateSession(httpRequest, task);

      verifyTaskAccess(taskId, task, session, httpRequest);

      String startRequestPath = task.getStart().getStartRequestPath();
      // Drops the last path segment, so "app/proc/start.ivp" becomes "app/proc"; a path without
      // "/" is kept whole.
      String entryPath = StringUtils.substringBeforeLast(startRequestPath, "/");
      CallSignature callSignature = getStartMethod(task);

      return creator.createDialogRuntime(userDialogId, task, session, entryPath, callSignature);
    } catch (Exception ex) {
      throw new ServletException("Unexpected error in servlet request", ex);
    }
  }

  private ISession getAndAuthenticateSession(HttpServletRequest httpRequest, ITask task) throws RequestException {
    if (task == null) {
      return null;
    }
    ISession session = task.getApplication().getSecurityContext().getSessionFor(httpRequest);
    new BasicAuthProvider(httpRequest).doHttpBasicAuth(session);
    return session;
  }

  private void verifyTaskAccess(long taskId, ITask task, ISession session, HttpServletRequest httpRequest) throws Exception {
    // Returns as soon as resuming succeeds. Otherwise an IvyRequest carrying the session, and the
    // application when the task exists, is stored on the request under that attribute name and
    // handed to the exception strategy.
    ResumeTaskResult resumeResult = determineResumeResult(taskId, task, session);
    if (resumeResult.wasSuccessful()) {
      return;
    }
    IvyRequest ivyRequest = new IvyRequest(httpRequest);
    ivyRequest.setSession(session);
    if (task != null) {
      ivyRequest.setApplication(task.getApplication());
    }
    httpRequest.setAttribute("ch.veltavan.ivy.webserver.IvyRequest", ivyRequest);

    // throws the request exception describing why the task is not available
    new TaskNotAvailableRequestExceptionStrategy(resumeResult, ivyRequest).throwException();
  }

  private ResumeTaskResult determineResumeResult(long taskId, ITask task, ISession session) {
    // A task that exists but is not offline is treated like a missing one and yields taskNotFound
    // for its id.
    if (task != null && task.isOfflineTask()) {
      return task.canUserResumeTask(session);
    }
    return ResumeTaskResult.taskNotFound(taskId);
  }

  private CallSignature getStartMethod(ITask task) {
    IUserDialogStartConfig config = IUserDialogStartConfig.getUserDialogStartConfig(task);
    return config.getStartMethod();
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    super.init(filterConfig);
    // Injection happens here rather than in the constructor, after the parent is initialized, so
    // creator and wfManager stay null until init has completed.
    DiCore.getGlobalInjector().injectMembers(this);
  }

}
