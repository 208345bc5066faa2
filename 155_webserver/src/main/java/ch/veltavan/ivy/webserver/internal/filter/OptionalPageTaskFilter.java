/*
 * Looks up a page request's task in order: the session's working task, then an ended task with
 * that id. Only if neither exists does it resume the task through
 * OptionalProcessTaskFilter.resumeTask, which throws when the task cannot be resumed.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

public class OptionalPageTaskFilter extends AbstractOptionalTaskParameterFilter
{
  @Override
  protected ITask findTask(HttpRequestContext requestContext, long taskId) throws Exception
  {
    var session = requestContext.getOrThrow(IWorkflowSession.class);

    var task = session.findWorkingTask(taskId);
    if (task != null)
    {
      return task;
    }

    task = session.findEndedTask(taskId);
    if (task != null)
    {
      return task;
    }

    return OptionalProcessTaskFilter.resumeTask(requestContext, taskId);
  }
}
