/*
 * Holds the error message, error id and HTTP status code that are serialized as the body of REST
 * error responses. The constructor derives all three from the exception. The id comes from a
 * cause-chain visitor and the status from ExceptionVisitor's response mapping. create() chooses
 * between this class and the conflict subclass.
 */
package ch.veltavan.ivy.webserver.internal.rest.exception;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.IvyException;

public class IvyErrorMessage
{
  /**
   * Takes the id from a RequestException, or from any other throwable that implements
   * IIvyException. WebApplicationExceptions use the base hook, which returns null, so their causes
   * are searched instead.
   */
  private static class ErrorIdVisitor extends ExceptionVisitor<String>
  {
    @Override
    public String visitThrowable(Throwable th)
    {
      return th instanceof IIvyException ? ((IIvyException) th).getId() : null;
    }

    @Override
    public String visitRequestException(RequestException exception)
    {
      return exception.getId();
    }

    /**
     * Creates a fresh IvyException solely for its id when no cause supplies one, so every message
     * carries an id.
     */
    @Override
    protected String getDefaultValue()
    {
      return new IvyException().getId();
    }
  }

  private String errorId;

  private String errorMessage;

  private int statusCode;

  protected IvyErrorMessage(Throwable exception)
  {
    // This is the outer exception's message, even when the id or status was found in a cause.
    errorMessage = exception.getMessage();
    errorId = getErrorIdFor(exception);
    setStatusCode(ExceptionVisitor.getStatusCodeFor(exception));
  }

  public String getErrorId()
  {
    return errorId;
  }

  public void setErrorId(String errorId)
  {
    this.errorId = errorId;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }

  /**
   * Conflicts get the subclass so the body also names the conflicting user. All other errors use
   * the base fields.
   */
  public static IvyErrorMessage create(Throwable ex)
  {
    if (IvyConflictErrorMessage.isConflictException(ex))
    {
      return new IvyConflictErrorMessage(ex);
    }
    else
    {
      return new IvyErrorMessage(ex);
    }

  }

  private static String getErrorIdFor(Throwable exception)
  {
    return new ErrorIdVisitor().visit(exception);
  }
}
