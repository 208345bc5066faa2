package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.util.exception.localized.CmLocalizedException;

import java.util.Map;

/**
 * Exception thrown during processing up-to an http call.
 *
 */
public class CmLocalizedRequestException extends RequestException implements CmLocalizedException
{

  /**
   * Absolute content object path used to localize the message; null when neither the builder nor a
   * localized cause supplied one.
   */
  private final String messageContentPath;

  /**
   * Creates a request execution exception
   * 
   * @param cause the optional cause
   * @param request the request that was interrupted and thrown this exception
   * @param response the response for the request that was interrupted
   * @param httpErrorCode the http code for the error
   * @param message the message for the http caller explaining why this exception occured
   */
  public CmLocalizedRequestException(Throwable cause, IRequest request, IResponse response,
          int httpErrorCode, String message, String messageContentPath, Map<String, Object> arguments)
  {
    // The arguments fill the placeholders of the localized message; RequestExceptionBuilder has
    // already applied them to the plain message.
    super(cause, request, response, httpErrorCode, message, arguments);
    this.messageContentPath = messageContentPath;
  }

  /**
   * The path for the content object used for localizing this exception.
   *
   * @return the path
   */
  @Override
  public String messageContentPath()
  {
    return messageContentPath;
  }

}
