/*
 * Supplies the task for preview requests, returning a new PreviewTask unless the request carries a
 * task id parameter. A request with a task id parameter is answered with an internal server error.
 */
package ch.veltavan.ivy.webserver.internal.servlet.preview;

import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.filter.AbstractOptionalTaskFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;

public class PreviewTaskFilter extends AbstractOptionalTaskFilter
{
  @Override
  protected ITask findTask(HttpRequestContext requestContext) throws Exception
  {
    // A task id reaching this filter means earlier filters did not take care of it. That counts as
    // a server-side error, not a client error, so 500 is thrown.
    if (requestContext.query().parameter(ReservedRequestParameter.TASK_ID).isPresent())
    {
      throw RequestExceptionBuilder.internalServerError()
              .message("Task parameter must be analyzed by earlier filters")
              .messageContentPath("Task/MustBePreAnalyzed").build();
    }
    return new PreviewTask();
  }
  
}
