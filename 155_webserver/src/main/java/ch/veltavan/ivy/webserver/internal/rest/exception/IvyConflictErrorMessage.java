/*
 * Builds the JSON error body for conflict errors, adding the name of the user that caused the
 * conflict to the fields of the parent class. Two visitors search the cause chain: one decides
 * whether the error is a conflict, the other extracts the conflicting user. IvyErrorMessage.create
 * uses isConflictException to pick this class.
 */
package ch.veltavan.ivy.webserver.internal.rest.exception;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.ConflictRequestException;
import ch.veltavan.ivy.webserver.internal.rest.resource.wf.RestTaskNotAvailableExceptionStrategy;

import javax.ws.rs.WebApplicationException;

public class IvyConflictErrorMessage extends IvyErrorMessage
{
  /**
   * Returns null for non-conflict exceptions, so the search continues through the causes. A
   * conflict whose user is null, such as a destroyed task, also continues. It falls back to null
   * if nothing is found.
   */
  private static class GetConflictingUserVisitor extends ExceptionVisitor<String>
  {
    @Override
    public String visitWebApplicationException(WebApplicationException exception)
    {
      if (exception instanceof RestTaskNotAvailableExceptionStrategy.ConflictException)
      {
        return ((RestTaskNotAvailableExceptionStrategy.ConflictException) exception).getConflictingUser();
      }
      return null;
    }

    @Override
    public String visitRequestException(RequestException exception)
    {
      if (exception instanceof ConflictRequestException)
      {
        return ((ConflictRequestException) exception).getConflictingUser();
      }
      return null;
    }
  }

  /**
   * Returns a non-null Boolean for any RequestException or WebApplicationException. The first such
   * exception in the chain therefore decides, and causes beneath it are not examined. Plain
   * throwables return null and pass on to their cause. If no match is found, the default is false.
   */
  private static class IsConflictExceptionVisitor extends ExceptionVisitor<Boolean>
  {
    @Override
    public Boolean visitWebApplicationException(WebApplicationException exception)
    {
      return exception instanceof RestTaskNotAvailableExceptionStrategy.ConflictException;
    }

    @Override
    public Boolean visitRequestException(RequestException exception)
    {
      return exception instanceof ConflictRequestException;
    }

    @Override
    protected Boolean getDefaultValue()
    {
      return false;
    }
  }

  private String conflictingUser;

  public IvyConflictErrorMessage(Throwable exception)
  {
    super(exception);
    // Runs after the parent constructor has set the message, id and status code, so all four
    // fields are filled once construction returns.
    setConflictingUser(getConflictingUser(exception));
  }

  public String getConflictingUser()
  {
    return conflictingUser;
  }

  public void setConflictingUser(String conflictingUser)
  {
    this.conflictingUser = conflictingUser;
  }

  public static boolean isConflictException(Throwable ex)
  {
    return new IsConflictExceptionVisitor().visit(ex);
  }

  private static String getConflictingUser(Throwable ex)
  {
    return new GetConflictingUserVisitor().visit(ex);
  }
}
