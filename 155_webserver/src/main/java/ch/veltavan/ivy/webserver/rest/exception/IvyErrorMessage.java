package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.IvyException;

/**
 * Contains one exception are all informations which are important for REST Service Clients.
 * The instances of this class are used to transport a exception over the REST service to his clients.
 */
public class IvyErrorMessage
{
  private String errorId;
  private String errorMessage;
  private int statusCode;

  /**
   * A RequestException gives its id; other throwables give one only if they implement
   * IIvyException. WebApplicationExceptions answer nothing, so their cause is asked instead. With
   * no id anywhere in the chain, the id of a newly created IvyException is used.
   */
  private static class ErrorIdVisitor extends ExceptionVisitor<String>
  {
    @Override
    public String visitThrowable(Throwable th)
    {
      if (th instanceof IIvyException)
      {
        return ((IIvyException)th).getId();
      }
      return null;
    }

    @Override
    public String visitRequestException(RequestException exception)
    {
      return exception.getId();
    }

    @Override
    protected String getDefaultValue()
    {
      return new IvyException().getId();
    }
  }

  /**
   * The message comes from the outermost exception, while id and status code may come from a cause
   * deeper in the chain.
   */
  protected IvyErrorMessage(Throwable exception)
  {
    errorMessage = exception.getMessage();
    errorId = getErrorIdFor(exception);
    setStatusCode(ExceptionVisitor.getStatusCodeFor(exception));
  }

  /**
   * Gets the unique ivy error id, @ivyerror.
   */
  public String getErrorId()
  {
    return errorId;
  }

  /**
   * Sets the unique ivy error id, @ivyerror.
   */
  public void setErrorId(String errorId)
  {
    this.errorId = errorId;
  }

  /**
   * Gets the human readable error message of ivy.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Sets the human readable error message of ivy.
   */
  public void setErrorMessage(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }

  /**
   * Gets the HTTP status code of this exception, e.g. 404
   */
  public int getStatusCode()
  {
    return statusCode;
  }

  /**
   * Sets the HTTP status code of this exception, e.g. 404
   */
  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }

  /**
   * Creates an instance of exception response entity to transport a exception over a rest service.
   * If the ex is a conflict exception
   * a IvyConflictErrorMessage will be created which has a information about the conflicting user.
   *
   * @param ex The exception to encapsulate for REST
   * @return if ex is conflictException {@link IvyConflictErrorMessage}. Else {@link IvyErrorMessage}.
   */
  public static IvyErrorMessage create(Throwable ex)
  {
    // Tested first, so conflicts get the subclass that carries the conflicting user.
    if (IvyConflictErrorMessage.isConflictException(ex))
    {
      return new IvyConflictErrorMessage(ex);
    }
    return new IvyErrorMessage(ex);
  }

  private static String getErrorIdFor(Throwable exception)
  {
    return new ErrorIdVisitor().visit(exception);
  }
}
