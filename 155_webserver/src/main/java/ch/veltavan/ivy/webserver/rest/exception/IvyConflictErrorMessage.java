/*
 * Extends the error message with the name of the user whose work blocks the request.
 * IsConflictExceptionVisitor decides whether an exception counts as a conflict and defaults to
 * false. GetConflictingUserVisitor returns the user from the first conflict exception in the cause
 * chain, or null if there is none. The constructor sets conflictingUser after the base constructor
 * has filled in the id, message and status.
 */
package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.ConflictRequestException;
import ch.veltavan.ivy.webserver.internal.mobile.wf.acl.RestTaskNotAvailableExceptionStrategy;

import javax.ws.rs.WebApplicationException;

public class IvyConflictErrorMessage extends IvyErrorMessage
{
  private String conflictingUser;

  private static class IsConflictExceptionVisitor extends ExceptionVisitor<Boolean>
  {
    @Override
    public Boolean visitWebApplicationException(WebApplicationException exception)
    {
      // This returns false rather than null for any other WebApplicationException, which is
      // non-null and ends the walk, so that exception's causes are never checked.
      return exception instanceof RestTaskNotAvailableExceptionStrategy.ConflictException;
    }

    @Override
    public Boolean visitRequestException(RequestException exception)
    {
      // As above, a RequestException that is not a conflict yields false, and its causes are not
      // examined.
      return exception instanceof ConflictRequestException;
    }

    @Override
    protected Boolean getDefaultValue()
    {
      return false;
    }
  }

  private static class GetConflictingUserVisitor extends ExceptionVisitor<String>
  {
    @Override
    public String visitWebApplicationException(WebApplicationException exception)
    {
      if( exception instanceof RestTaskNotAvailableExceptionStrategy.ConflictException)
      {
        return ((RestTaskNotAvailableExceptionStrategy.ConflictException)exception).getConflictingUser();
      }
      // Null here lets visit go on to this exception's cause.
      return null;
    }

    @Override
    public String visitRequestException(RequestException exception)
    {
      if (exception instanceof ConflictRequestException)
      {
        return ((ConflictRequestException)exception).getConflictingUser();
      }
      return null;
    }
  }

  public IvyConflictErrorMessage(Throwable exception)
  {
    super(exception);
    setConflictingUser(getConflictingUser(exception));
  }

  public String getConflictingUser()
  {
    return this.conflictingUser;
  }

  public void setConflictingUser(String conflictingUser)
  {
    this.conflictingUser = conflictingUser;
  }

  public static boolean isConflictException(Throwable ex)
  {
    // The unboxing never meets null, since every path ends in true, false or the false default.
    return new IsConflictExceptionVisitor().visit(ex);
  }

  private static String getConflictingUser(Throwable ex)
  {
    return new GetConflictingUserVisitor().visit(ex);
  }
}
