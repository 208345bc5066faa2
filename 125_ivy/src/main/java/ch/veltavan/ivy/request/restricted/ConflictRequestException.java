package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Exception indicating a HTTP request collision (code 409) when trying to modify a resource.
 */
public class ConflictRequestException extends CmLocalizedRequestException
{
  public static class ConflictRequestExceptionBuilder extends RequestExceptionBuilder
  {
    private String conflictingUser;

    /**
     * Private, so builders come only from conflict(); the status code is always 409.
     */
    private ConflictRequestExceptionBuilder()
    {
      super(HttpURLConnection.HTTP_CONFLICT);
    }

    public ConflictRequestExceptionBuilder withConflictingUser(String conflictingUser)
    {
      this.conflictingUser = conflictingUser;
      return this;
    }

    /**
     * Builds the exception
     * 
     * @return the exception
     */
    @Override
    public ConflictRequestException build()
    {
      // Resolves message, content path and arguments first, so the exception gets the final
      // message rather than the raw one.
      super.buildMessage();
      return new ConflictRequestException(conflictingUser, cause, request, response,
              httpErrorStatusCode, message, messageContentPath, arguments);
    }

  }

  /**
   * Null when withConflictingUser was never called on the builder.
   */
  private final String conflictingUser;

  protected ConflictRequestException(String conflictingUser, Throwable cause, IRequest _request,
          IResponse _response, int _httpErrorCode, String message, String messageContentPath,
          Map<String, Object> placeholders)
  {
    super(cause, _request, _response, _httpErrorCode, message, messageContentPath, placeholders);
    this.conflictingUser = conflictingUser;
  }

  /**
   * Use the {@link ConflictRequestExceptionBuilder} to construct a new instance of this exception
   * 
   * @return the new builder class
   */
  public static ConflictRequestExceptionBuilder conflict()
  {
    return new ConflictRequestExceptionBuilder();
  }

  /**
   * @return the name of the conflicting user
   */
  public String getConflictingUser()
  {
    return conflictingUser;
  }
}
