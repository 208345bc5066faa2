/*
 * Attaches a task to the request when the subclass finds one. If the context already holds an
 * ITask, or findTask returns null, the chain simply continues. Otherwise the task is checked
 * against the request's IApplication, stored in the context, and the rest of the chain runs inside
 * a TaskContext for it.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;

public abstract class AbstractOptionalTaskFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    // An earlier filter already chose the task, so it is neither looked up again nor replaced.
    if (isTaskAlreadySet(requestContext))
    {
      chain.next();
      return;
    }

    var task = findTask(requestContext);
    if (task == null)
    {
      chain.next();
      return;
    }

    // getOrThrow needs an IApplication already in the context; a task from another application
    // ends the request with a bad request.
    checkThatTaskMatchesRequestedApplication(requestContext, task);

    requestContext.set(ITask.class, task);
    new TaskContext(task).executeInContext(chain::next);
  }

  protected boolean isTaskAlreadySet(HttpRequestContext requestContext)
  {
    return requestContext.get(ITask.class).isPresent();
  }

  protected abstract ITask findTask(HttpRequestContext requestContext) throws Exception;

  private void checkThatTaskMatchesRequestedApplication(HttpRequestContext requestContext, ITask task)
          throws RequestException
  {
    if (!task.getApplication().equals(requestContext.getOrThrow(IApplication.class)))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("The application in request uri is not equal with the application of the task.")
              .messageContentPath("Task/UriOnWrongApp")
              .build();
    }
  }
}
