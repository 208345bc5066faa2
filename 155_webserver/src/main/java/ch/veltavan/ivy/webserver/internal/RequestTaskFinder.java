/*
 * Resolves a task id string from a request to a task. A task already being worked on in the
 * request's workflow session is returned directly; otherwise a subclass finds and prepares it.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.webserver.internal.http.AcceptHeader;
import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServletResponse;

public abstract class RequestTaskFinder
{
  protected final IvyRequest request;

  public RequestTaskFinder(IvyRequest request)
  {
    this.request = request;
  }
  
  public final ITask findTask(String taskIdentifier) throws RequestException, PersistencyException, RedirectToLoginPage
  {
    // A non-numeric id such as abc is rejected as a bad request before any lookup.
    long taskId = parseTaskId(taskIdentifier);
    try
    {
      ITask runningTask = findWorkingTask(taskId);
      if (runningTask != null)
      {
        return runningTask;
      }
      return findAndPrepareNonWorkingTask(taskId);
    }
    catch (PersistencyException | RequestException | RedirectToLoginPage ex)
    {
      // These exceptions pass through unchanged; any other exception from the lookup becomes an
      // internal server error below.
      throw ex;
    }
    catch (Exception ex)
    {
      throw RequestException.internalServerError(ex).build();
    }
  }
  
  private ITask findWorkingTask(long taskId)
  {
    return request.getWorkflowSession().findWorkingTask(taskId);
  }

  /**
   * Called only when the session has no working task with this id.
   */
  protected abstract ITask findAndPrepareNonWorkingTask(long taskId) throws Exception;

  private static long parseTaskId(String taskId) throws RequestException
  {
    try
    {
      return Long.parseLong(taskId);
    }
    catch (NumberFormatException ex)
    {
      throw RequestException.badRequest()
        .withMessage("The taskId parameter ''{0}'' has a wrong format.")
          .withArgument(taskId)
            .build();
    }
  }

  /**
   * Clients that accept JSON get an unauthorized RequestException instead of a redirect; all
   * others are redirected to the application's default login page.
   */
  @SuppressWarnings("nls")
  public static final void redirectToLoginPage(IvyRequest request, HttpServletResponse response) throws IOException, PersistencyException, RequestException
  {
    if(new AcceptHeader(request.getHttpRequest()).isApplicationJson())
    {
      throw RequestException.unauthorized().build();
    }
    URI loginUrl = ch.veltavan.ivy.webserver.internal.exception.RedirectToLoginPage.getDefaultLoginPage(request.getHttpRequest(), request.getApplication());
    response.sendRedirect(loginUrl.toString());
  }
}
