/*
 * Runs each intercepted JUnit invocation inside a request and response context built for the test
 * process model version, so code reached from a test finds a current request. callInScopeContext
 * takes the PMV and session from the deployer context, gets a task from getTaskForScope, and wraps
 * the inherited invocation handling in a root request and response. getTaskForScope keeps one task
 * per session and creates the test start element only when the PMV has none for its path.
 */
package ch.veltavan.ivy.environment.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.RequestResponseContext;
import ch.veltavan.ivy.server.internal.test.AbstractScopeContext;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import java.util.Map;

import org.junit.jupiter.api.extension.InvocationInterceptor;

public final class IvyTestScopeContext extends AbstractScopeContext {

  /**
   * Session attribute key that holds the scope's task, so later invocations in the same session
   * reuse it.
   */
  private static final String CURRENT_TASK = ITask.class.getName() + ".test";
  private static final String REQUEST_PATH = "12CC16E0AC58169B/test.ivp";
  private final ProjectDeployerJu5Context context;

  public IvyTestScopeContext(ProjectDeployerJu5Context context) {
    this.context = context;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T callInScopeContext(InvocationInterceptor.Invocation<T> invocation) throws Exception {
    IProcessModelVersion pmv = context.getTestPmv();
    IWorkflowSession session = context.getSessionForScope();
    var task = getTaskForScope(session, pmv);
    // The request path is taken from the task rather than the constant, and the request carries no
    // parameters.
    var request = RequestFactory.createRootProcessRequest(pmv, task.getRequestPath(), Map.of(), task, session);

    IResponse response = ResponseFactory.createRootResponse();
    var requestContext = new RequestResponseContext(request, response);
    // The invocation runs inside callInContext, so request-bound calls made by the test see this
    // request.
    return requestContext.callInContext(() -> super.callInScopeContext(invocation));
  }

  static ITask getTaskForScope(IWorkflowSession session, IProcessModelVersion pmv) {
    var wfPmv = (WorkflowProcessModelVersion) IWorkflowProcessModelVersion.of(pmv);
    // A stored task is returned at once, so no further task or case is created for this session.
    ITask task = (ITask) session.getAttribute(CURRENT_TASK);
    if (task != null) {
      return task;
    }

    // Creating the start element only when the lookup misses lets sessions that come later reuse
    // the same element.
    var startElement = wfPmv.findStartElement(REQUEST_PATH);
    if (startElement == null) {
      var newStartElement = NewStartElement.create()
              .requestPath(REQUEST_PATH)
              .name("test process")
              .description("test process")
              .processElementId("12CC16E0AC58169B-f1")
              .toElement();
      startElement = wfPmv.create(newStartElement);
    }
    // Storing the new task makes the next call with this session return early above.
    task = session.createTaskAndCase(startElement);
    session.setAttribute(CURRENT_TASK, task);
    return task;
  }

}
