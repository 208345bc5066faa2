/*
 * A request exception for HTTP 409 that also carries the name of a conflicting user. It is created
 * through conflict(), whose builder fixes the status code and accepts the user. In build, the
 * builder passes the user together with the inherited cause, request, response, status, message
 * and arguments to the constructor.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

public class ConflictRequestException  extends RequestException
{
  /**
   * Null unless withConflictingUser was called on the builder.
   */
  private String conflictingUser;

  protected ConflictRequestException(String conflictingUser, Throwable cause, IRequest _request, IResponse _response,
      int _httpErrorCode, String message, Object[] _messageAttributes)
  {
    super(cause, _request, _response, _httpErrorCode, message, _messageAttributes);
    this.conflictingUser = conflictingUser;
  }
  
  public static ConflictRequestExceptionBuilder conflict()
  {
    return new ConflictRequestExceptionBuilder();
  }
  
  public String getConflictingUser()
  {
    return this.conflictingUser;
  }
  
  public static class ConflictRequestExceptionBuilder extends RequestExceptionBuilder
  {
    private String conflictingUser;

    private ConflictRequestExceptionBuilder()
    {
      super(409);
    }

    public ConflictRequestExceptionBuilder withConflictingUser(String conflictingUser)
    {
      this.conflictingUser = conflictingUser;
      return this;
    }

    @Override
    public RequestException build()
    {
      // Uses whatever builder fields are set at this moment and copies the collected message
      // arguments into an array of the same size.
      return new ConflictRequestException(
              this.conflictingUser,
              this.cause,
              this.request,
              this.response,
              this.httpErrorStatusCode,
              this.message,
              this.arguments.toArray(new Object[this.arguments.size()]));
    }
  }
}
