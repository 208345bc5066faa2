package ch.veltavan.ivy.request.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.util.exception.IvyLocalizedRuntimeException;
import ch.veltavan.util.exception.localized.CmLocalizedException;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Universal Builder for a CmLocalizedRequestException.
 *
 */
public class RequestExceptionBuilder
{
  /**
   * Passed on to the exception and also used to choose the fallback message in getMessageFor.
   */
  protected int httpErrorStatusCode;
  protected IRequest request;
  protected IResponse response;
  protected String message;
  protected String messageContentPath;
  /**
   * Never null; replace and replaceAll add to it, and a later value for an existing key overwrites
   * the earlier one.
   */
  protected Map<String, Object> arguments = new HashMap<>();
  /** Fill the {0}, {1}, ... placeholders of the message in the order they were added. */
  protected List<Object> messageFormatArguments = new ArrayList<>();
  protected Throwable cause;

  protected RequestExceptionBuilder(int httpErrorStatusCode)
  {
    this.httpErrorStatusCode = httpErrorStatusCode;
    // Defaults to the request and response current when the builder is made; the package-private
    // request() and response() override them.
    request = IRequest.current();
    response = IResponse.current();
  }

  /**
   * Builds the exception
   * 
   * @return the exception
   */
  public CmLocalizedRequestException build()
  {
    buildMessage();
    return new CmLocalizedRequestException(cause, request, response, httpErrorStatusCode, message,
            messageContentPath, arguments);
  }

  /**
   * The order matters: inherit content path and arguments from the cause, fill placeholders, then
   * fall back to the cause message and finally to the status text.
   */
  protected void buildMessage()
  {
    // Inherits only when nothing was set explicitly; an own content path or any single argument
    // stops copying from a localized cause.
    if (messageContentPath == null && arguments.isEmpty() && cause instanceof CmLocalizedException)
    {
      CmLocalizedException cmLocalizedEx = (CmLocalizedException) cause;
      this.messageContentPath = cmLocalizedEx.messageContentPath();
      replaceAll(cmLocalizedEx.arguments());
    }

    // Placeholders are filled only in an explicitly set message; a message taken from the cause
    // below is used unchanged.
    if (this.message != null && arguments.size() != 0)
    {
      this.message = IvyLocalizedRuntimeException.replaceArguments(message, arguments);
    }
    if (this.message != null && !messageFormatArguments.isEmpty())
    {
      this.message = MessageFormat.format(message, messageFormatArguments.toArray());
    }

    // Example: internalServerError(ex) without a message uses ex.getMessage(); if that is null
    // too, the next step applies.
    if (this.message == null && this.cause != null)
    {
      this.message = this.cause.getMessage();
    }

    if (message == null)
    {
      message = getMessageFor(httpErrorStatusCode);
    }
  }

  /**
   * Sets a message explaining this exception to the caller. Placeholders in the message are
   * replaced with the arguments of this builder. For localized messages see
   * {@link #messageContentPath(String)}.
   * 
   * @param message the message for the caller of this exception
   * @return this builder for fluent API
   */
  public RequestExceptionBuilder message(String message)
  {
    this.message = message;
    return this;
  }

  public RequestExceptionBuilder withMessage(String message)
  {
    return message(message);
  }

  /**
   * Adds the value for the next {0}, {1}, ... placeholder of the message (java.text.MessageFormat).
   */
  public RequestExceptionBuilder withArgument(Object argument)
  {
    messageFormatArguments.add(argument);
    return this;
  }

  public RequestExceptionBuilder argument(Object argument)
  {
    return withArgument(argument);
  }

  public RequestExceptionBuilder withCause(Throwable cause)
  {
    return cause(cause);
  }

  public RequestExceptionBuilder withRequest(IRequest request)
  {
    return request(request);
  }

  public RequestExceptionBuilder withResponse(IResponse response)
  {
    return response(response);
  }

  /**
   * Sets a relative path to the CMS object holding the localized message of this exception.
   * 
   * <p>
   * The CMS path must be a <b>relative</b> path and will be extended with the namespace
   * <code>/Error/Exception/Request</code>. A provided parameter:
   * 
   * <pre>
   * RequestExceptionBuilder.conflict()
   *         .messageContentPath("Profile/Persistence/conflict")...
   * </pre>
   * 
   * will result in using the path <code>/Error/Exception/Request/Profile/Persistence/conflict</code>
   * 
   * @param messageContentPath the relative path to the content object
   * @return this builder for fluent API
   */
  public RequestExceptionBuilder messageContentPath(String messageContentPath)
  {
    API.checkParameterNotBlank(messageContentPath, "messageContentPath");
    // If trimming changes the length, the path had leading or trailing whitespace, e.g. " a/b" or
    // "a/b ".
    String trimmedPath = messageContentPath.trim();
    API.checkTrue(trimmedPath.length() == messageContentPath.length(), 
            "Parameter messageContentPath must not start or end with spaces");
    API.checkFalse(trimmedPath.startsWith("/"), "Parameter messageContentPath must not start with /");
    // Stored absolute; calling this again replaces the previous path rather than appending to it.
    this.messageContentPath = "/Error/Exception/Request/" + trimmedPath;
    return this;
  }

  /**
   * replaces all the placeholders in the message
   * 
   * @param values the map of placeholder / value key value pairs
   * @return this builder for fluent API
   */
  public RequestExceptionBuilder replaceAll(Map<String, Object> values)
  {
    // Existing keys are overwritten by the values of the given map.
    this.arguments.putAll(values);
    return this;
  }

  /**
   * replaces a single value in the message
   * 
   * @param key the value placeholder
   * @param value the value
   * @return this builder for fluent API
   */
  public RequestExceptionBuilder replace(String key, Object value)
  {
    this.arguments.put(key, value);
    return this;
  }

  RequestExceptionBuilder request(IRequest request)
  {
    this.request = request;
    return this;
  }

  RequestExceptionBuilder response(IResponse response)
  {
    this.response = response;
    return this;
  }

  /**
   * Sets the cause for this exception
   * 
   * @param cause the cause to set
   * @return this buillder
   */
  public RequestExceptionBuilder cause(Throwable cause)
  {
    this.cause = cause;
    return this;
  }

  public static RequestExceptionBuilder notFound(IRequest request, IResponse response)
  {
    // The explicit request and response replace those captured from the current context by the
    // constructor.
    return create(HttpURLConnection.HTTP_NOT_FOUND).request(request).response(response);
  }

  /**
   * 409 - conflict
   */
  public static RequestExceptionBuilder conflict()
  {
    return create(HttpURLConnection.HTTP_CONFLICT);
  }

  public static RequestExceptionBuilder forbidden()
  {
    return create(HttpURLConnection.HTTP_FORBIDDEN);
  }

  public static RequestExceptionBuilder forbidden(IRequest request, IResponse response)
  {
    return create(HttpURLConnection.HTTP_FORBIDDEN).request(request).response(response);
  }

  public static RequestExceptionBuilder internalServerError()
  {
    return create(HttpURLConnection.HTTP_INTERNAL_ERROR);
  }

  public static RequestExceptionBuilder internalServerError(Throwable cause)
  {
    return internalServerError().cause(cause);
  }

  public static RequestExceptionBuilder internalServerError(IRequest request, IResponse response)
  {
    return internalServerError().request(request).response(response);
  }

  public static RequestExceptionBuilder internalServerError(Throwable cause, IRequest request, IResponse response)
  {
    // Setting a message does not stop a localized cause from passing on its content path and
    // arguments, since only those two gate that step in buildMessage.
    return internalServerError().cause(cause).request(request).response(response)
            .message("Error in the processing of request [" + request + "]");
  }

  /**
   * Wraps an existing RequestException
   * 
   * @param ex the wrapped request exception
   * @param request the request which provoked the Exception
   * @param response the response
   * @return the exception builder
   */
  public static RequestExceptionBuilder wrap(RequestException ex, IRequest request, IResponse response)
  {
    // The wrapped exception's status code is kept.
    return create(ex.getHttpErrorCode()).cause(ex).request(request).response(response)
            .message("Error in the processing of request [" + request + "]");
  }

  public static RequestExceptionBuilder serviceUnavailable()
  {
    return create(HttpURLConnection.HTTP_UNAVAILABLE);
  }

  public static RequestExceptionBuilder serviceUnavailable(IRequest request, IResponse response)
  {
    return create(HttpURLConnection.HTTP_UNAVAILABLE).request(request).response(response);
  }

  /**
   * 204 - no content
   */
  public static RequestExceptionBuilder noContent()
  {
    return create(HttpURLConnection.HTTP_NO_CONTENT);
  }

  /**
   * 400 - bad request
   */
  public static RequestExceptionBuilder badRequest()
  {
    return create(HttpURLConnection.HTTP_BAD_REQUEST);
  }

  /**
   * 401 - unauthorized
   */
  public static RequestExceptionBuilder unauthorized()
  {
    return create(HttpURLConnection.HTTP_UNAUTHORIZED);
  }

  /**
   * Any int is accepted; a code without a case in getMessageFor gets "Error <code>" as its
   * fallback message.
   */
  public static RequestExceptionBuilder create(int httpErrorStatusCode)
  {
    return new RequestExceptionBuilder(httpErrorStatusCode);
  }
  
  /**
   * 404 - not found
   * @return the 404 RequestExceptionBuilder
   */
  public static RequestExceptionBuilder notFound()
  {
    return create(HttpURLConnection.HTTP_NOT_FOUND);
  }

  private static String getMessageFor(int httpErrorStatusCode)
  {
    String s;
    switch (httpErrorStatusCode)
    {
      case HttpURLConnection.HTTP_NOT_FOUND:
        s = "Not Found";
        break;

      case HttpURLConnection.HTTP_FORBIDDEN:
        s = "Forbidden";
        break;

      case HttpURLConnection.HTTP_UNAUTHORIZED:
        s = "Unauthorized";
        break;

      case HttpURLConnection.HTTP_INTERNAL_ERROR:
        s = "Internal Server Error";
        break;

      case HttpURLConnection.HTTP_UNAVAILABLE:
        s = "Service Unavailable";
        break;

      case HttpURLConnection.HTTP_BAD_REQUEST:
        s = "Bad Request";
        break;

      case HttpURLConnection.HTTP_CONFLICT:
        s = "Conflict";
        break;
        
      case HttpURLConnection.HTTP_NO_CONTENT:
        s = "No Content";
        break;
        
      default:
        // Example: 418 gives "Error 418".
        s = "Error " + httpErrorStatusCode;
        break;
    }
    return s;
  }
}
