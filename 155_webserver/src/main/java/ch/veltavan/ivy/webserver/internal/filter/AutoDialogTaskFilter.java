/*
 * Requires a task id query parameter and looks that task up in the workflow context. It stores the
 * task and its process model version in the request context. The rest of the chain then runs
 * inside a ProcessModelVersionContext with a nested TaskContext.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;

public class AutoDialogTaskFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext context, FilterChain chain) throws Exception
  {
    var task = findTask(context);

    var pmv = task.getProcessModelVersion();
    context.set(IProcessModelVersion.class, pmv);
    context.set(ITask.class, task);

    new ProcessModelVersionContext(pmv).executeInContext(() ->
            new TaskContext(task).executeInContext(chain::next));
  }

  private ITask findTask(HttpRequestContext requestContext) throws Exception
  {
    var taskIdParam = requestContext.query().parameter(ReservedRequestParameter.TASK_ID);
    if (taskIdParam.isAbsent())
    {
      // A missing id is an unchecked exception, which AbstractFilter passes on without wrapping.
      throw new IllegalArgumentException("taskId is required");
    }

    // Passes the raw parameter string, unlike the optional task filters, which parse the id as a
    // long.
    return requestContext.getOrThrow(IWorkflowContext.class).findTask(taskIdParam.asUnsafeString());
  }
}
