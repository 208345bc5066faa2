/*
 * Takes the task id from the reserved task id query parameter. Without that parameter no task is
 * attached; otherwise the value is read as a long and handed to the subclass lookup.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;

public abstract class AbstractOptionalTaskParameterFilter extends AbstractOptionalTaskFilter
{

  @Override
  protected ITask findTask(HttpRequestContext requestContext) throws Exception
  {
    var taskIdParam = requestContext.query().parameter(ReservedRequestParameter.TASK_ID);
    if (taskIdParam.isAbsent())
    {
      return null;
    }

    var taskId = taskIdParam.asLong();
    return findTask(requestContext, taskId);
  }

  protected abstract ITask findTask(HttpRequestContext requestContext, long taskId) throws Exception;
}
