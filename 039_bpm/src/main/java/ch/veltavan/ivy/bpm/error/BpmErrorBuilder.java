package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;
import ch.veltavan.ivy.bpm.error.impl.BpmProcessElementImpl;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.RequestBpmError;
import ch.veltavan.util.ExceptionUtil;

import java.util.Map;

/**
 * <p>
 * This class is used to construct a {@link BpmError} for a certain error code and various optional additional values
 * (like message, attributes, etc.). It will be used as a base class for constructing public and restricted API
 * specific error builders.
 * </p>
 * <p>
 * By default errors:
 * <ol>
 * <li>creates errors with status code {@code 500 (Internal Server Error)}</li>
 * <li>uses the process error code as Ivy error message
 * </ol>
 * 
 * @param <T> class of the builder that should be returned from all ..with(..) methods
 */
@PublicAPI
public class BpmErrorBuilder<T extends BpmErrorBuilder<T>>
{

  /**
   * Stays null until it is set or derived from a BpmError cause in build.
   */
  private String errorCode;
  private String message;

  /**
   * <p>
   * The cause for the error. It is usually the system technical error that caused the process to stop where this
   * {@link BpmError} was thrown.
   * </p>
   * <p>
   * It will be used to initialize other values like:
   * <ol>
   * <li>the {@link #withErrorCode(String) error code}, when one could be found for the cause</li>
   * <li>the {@link #withAttributes(Map) attributes} found for the cause</li>
   * </ol>
   * </p>
   * 
   * @param cause the cause of the error
   * @return self
   * @see #withErrorCode(String)
   * @see #withAttributes(Map)
   */
  @PublicAPI
  public T withCause(Throwable cause)
  {
    // Order matters: if a code is found for the cause, it replaces a code set earlier by
    // withErrorCode. A withErrorCode call made afterwards wins.
    API.checkParameterNotNull(cause, "cause");

    this.cause = cause;

    ErrorCode code = RequestBpmError.findErrorCode(cause);
    if (code != null)
    {
      withErrorCode(code.getRawCode());
    }

    // The cause's attributes are appended to the attributes already added.
    return withAttributes(RequestBpmError.findAttributes(cause));
  }

  /**
   * <p>
   * The error code that identifies the incident. It will be used to find Ivy messages in the CMS along its parts.
   * </p>
   * <p>
   * The error code must be provided (here or by a {@link BpmError} cause) to create a {@link BpmError} and it must be
   * a valid {@link ErrorCode}.
   * </p>
   * <p>
   * This method overwrites an error code taken from a cause by {@link #withCause(Throwable)}.
   * </p>
   * 
   * @param errorCode the error code of 1 to N segments separated by colons
   * @return self
   * @see ErrorCode
   */
  @PublicAPI
  public T withErrorCode(String errorCode)
  {
    // Empty or malformed codes fail here, not later in build.
    API.checkParameterNotEmpty(errorCode, "errorCode");

    if (!ErrorCode.isValid(errorCode))
    {
      throw new IllegalArgumentException("Parameter errorCode '" + errorCode + "' is not a valid error code");
    }
    this.errorCode = errorCode;
    return myself;
  }

  /**
   * The message of the error. If none is set, the error code is used as message.
   * 
   * @param message message
   * @return self
   * @see #withAttribute(String, Object)
   */
  @PublicAPI
  public T withMessage(String message)
  {
    API.checkParameterNotNull(message, "message");

    this.message = message;
    return myself;
  }

  /**
   * <p>
   * An attribute is a name/value pair that could be used to show additional information to the user of the error
   * message. To display the attributes, the errors message must contain an java Message pattern which has to be
   * tagged with a {} with a number starting with 0 e.g.
   * </p>
   * <ul>
   * <li>CDE.message=The first attribute has value {0} and the second {1}!</li>
   * </ul>
   * 
   * @param name the name of the attribute
   * @param value the value of the attribute
   * @return self
   * @see #withMessage(String)
   * @see BpmError
   */
  @PublicAPI
  public T withAttribute(String name, Object value)
  {
    attributes.add(name, value);
    return myself;
  }

  /**
   * <p>
   * An unnamed attribute without a name.
   * </p>
   * <p>
   * Like named attributes, it can be displayed in the error message with a {@link java.text.MessageFormat} placeholder
   * (e.g. {@code {0}}).
   * </p>
   * 
   * @param value the value of the attribute
   * @return self
   * @see #withMessage(String)
   * @see #withAttribute(String, Object)
   * @see BpmError
   */
  @PublicAPI
  public T withAttribute(Object value)
  {
    attributes.add(value);
    return myself;
  }

  /**
   * @param attributes to set
   * @return self
   * @see #withAttribute(String, Object)
   */
  @PublicAPI
  public T withAttributes(Map<String, Object> attributes)
  {
    API.checkParameterNotNull(attributes, "attributes");

    this.attributes.addAll(attributes);
    return myself;
  }

  /**
   * Builds a error with the set data and throws it.
   * 
   * @see #build()
   */
  @PublicAPI
  public void throwError()
  {
    throw build();
  }

  /**
   * Builds a error with the set data and returns it.
   * 
   * @return error
   */
  @PublicAPI
  public BpmError build()
  {
    // The code must be resolved before the message, because the message defaults to the code.
    // Throws IllegalStateException when there is neither a code nor a BpmError cause.
    updateErrorCode();
    updateMessage();
    updateAttributes();
    updateHttpStatusCode();

    // The builder's own attribute collection is handed over uncopied, so later with-calls on this
    // builder also change the built error.
    return new BpmError(cause, errorCode, message, processElement, attributes, httpStatusCode, processData);
  }

  private final ErrorAttributes attributes = new ErrorAttributes();
  private Throwable cause;
  /**
   * -1 means unset; build fills it from the BpmError cause, or with 500 otherwise.
   */
  private int httpStatusCode = -1;
  private Object processData;
  @SuppressWarnings("unchecked")
  private final T myself = (T)this;
  private BpmProcessElement processElement;

  protected BpmErrorBuilder()
  {
  }

  /**
   * Set status code of the {@link BpmError}.
   * 
   * @param httpStatusCode the HTTP status code of the error, between 100 and 505
   * @return self
   */
  protected T withHttpStatusCode(int httpStatusCode)
  {
    // Values outside 100 to 505 are rejected.
    API.checkParameterRange(httpStatusCode, "httpStatusCode", 100, 505);

    this.httpStatusCode = httpStatusCode;
    return myself;
  }

  /**
   * The process data that is stored as the exception is thrown.
   * 
   * @param processData the process data
   * @return self
   */
  protected T withProcessData(Object processData)
  {
    this.processData = processData;
    return myself;
  }

  /**
   * The process element information is set. It can be inspected with the BpmError object and its methods.
   * 
   * @param id the id of the process element
   * @param name the display name of the process element
   * @return self
   */
  protected T withProcessElement(String id, String name)
  {
    this.processElement = new BpmProcessElementImpl(PID.of(id), name, null);
    return myself;
  }

  /**
   * Adds all the given attributes, e.g. the attributes found for a cause (see {@link #withCause(Throwable)}).
   * 
   * @param attribs Custom message attributes
   * @return self
   * @see #withAttributes(Map)
   */
  protected T withAttributes(ErrorAttributes attribs)
  {
    this.attributes.addAll(attribs);
    return myself;
  }

  /**
   * @throws IllegalStateException if an error code could not be found
   */
  private void updateErrorCode()
  {
    if (errorCode != null)
    {
      return;
    }
    // Fallback for when neither withErrorCode nor the cause lookup in withCause supplied a code.
    var bpmCause = getBpmErrorCause();
    if (bpmCause != null)
    {
      errorCode = bpmCause.getErrorCode();
      return;
    }
    throw new IllegalStateException("Must have at least an error code or a error cause");
  }

  private void updateMessage()
  {
    if (message != null)
    {
      return;
    }
    message = errorCode;
  }

  private void updateAttributes()
  {
    var bpmCause = getBpmErrorCause();
    if (bpmCause != null)
    {
      // Runs on every build, after the attributes set on the builder, so cause attributes come
      // last.
      this.attributes.addAll(bpmCause.getAttributes());
    }
  }

  private void updateHttpStatusCode()
  {
    if (httpStatusCode >= 0)
    {
      return;
    }
    var bpmCause = getBpmErrorCause();
    if (bpmCause != null)
    {
      // Inherited from the BpmError cause, so a wrapping error keeps the status code of the error
      // it wraps.
      httpStatusCode = bpmCause.getHttpStatusCode();
    }
    else
    {
      // default: internal server error
      httpStatusCode = 500;
    }
  }

  private BpmError getBpmErrorCause()
  {
    return ExceptionUtil.getCause(cause, BpmError.class);
  }
}
