package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * A '{@link BpmError}' represents a business error that is known to happen and that
 * should be handled by the business logic/model (e.g. with a boundary error event).
 * </p>
 * <p>
 * Any {@link BpmError} has an {@link #getErrorCode() error code} and optional attributes.
 * </p>
 * <p>
 * BpmError can be created using {@link #create(String)}.
 * </p>
 */
@PublicAPI
public class BpmError extends IvyRuntimeException
{
  /**
   * Returns a builder rather than an error, so nothing is thrown until build or throwError is
   * called. The error code is validated right away by withErrorCode.
   */
  @PublicAPI
  public static BpmPublicErrorBuilder create(String errorCode)
  {
    return BpmPublicErrorBuilder.create().withErrorCode(errorCode);
  }

  /**
   * The error code, attributes and HTTP status code of the new error come from this cause at build
   * time, unless they are set on the builder.
   */
  @PublicAPI
  public static BpmPublicErrorBuilder create(BpmError errorCause)
  {
    return BpmPublicErrorBuilder.create().withCause(errorCause);
  }

  private final String errorCode;
  private final ErrorAttributes attributes;
  /**
   * Not final, because setProcessElementContext replaces the element and the call stack after
   * construction.
   */
  private BpmProcessElement processElement;
  private List<BpmStackFrame> processCallStack;
  private final int httpStatusCode;
  private final Object processData;
  /**
   * Recorded when the error is created. The CMS lookup falls back to it when no current process
   * model version is available at the time the message is read.
   */
  private final IProcessModelVersion pmv;

  @Override
  @PublicAPI
  public String getId()
  {
    return super.getId();
  }

  /**
   * The error code that identifies the error in the business logic.
   * 
   * @return the error code
   */
  @PublicAPI
  public String getErrorCode()
  {
    return errorCode;
  }

  /**
   * @return the first cause in the cause chain that is not a {@link BpmError}, or null if there is none
   */
  @PublicAPI
  public Throwable getTechnicalCause()
  {
    // Walks past any number of nested BpmErrors. For a chain of BpmError, then BpmError, then
    // SQLException, the SQLException is returned.
    Throwable cause = getCause();
    while (cause != null)
    {
      if (!(cause instanceof BpmError))
      {
        return cause;
      }
      cause = cause.getCause();
    }
    return null;
  }

  /**
   * The cause error if this BpmError was caused by another BpmError.
   * 
   * @return cause or <code>null</code> if this error has no error cause.
   * @see #getTechnicalCause()
   */
  @PublicAPI
  public BpmError getErrorCause()
  {
    // Only the direct cause is checked. A BpmError that sits behind a technical cause further down
    // the chain is not returned.
    Throwable cause = getCause();
    if (cause instanceof BpmError)
    {
      return (BpmError)cause;
    }
    return null;
  }

  @Override
  @PublicAPI
  public Throwable getCause()
  {
    return super.getCause();
  }

  /**
   * Sets an attribute on the {@link BpmError}.
   * 
   * @param name the name of the attribute
   * @param value the value of the attribute
   */
  @PublicAPI
  public void setAttribute(String name, Object value)
  {
    // Attributes can still change after construction. This affects later getMessage results,
    // because attribute values fill the message placeholders.
    attributes.add(name, value);
  }

  /**
   * Get an attribute from the {@link BpmError}.
   * 
   * @param name the name of the attribute
   * @return the value of the attribute
   */
  @PublicAPI
  public Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  /**
   * @return a list of all names of the attributes contained in this {@link BpmError}
   */
  @PublicAPI
  public Set<String> getAttributeNames()
  {
    return attributes.getNames();
  }

  /**
   * Gets the error message, with {@link java.text.MessageFormat} placeholders replaced by the attribute values.
   * If the formatting fails, the unformatted message is returned.
   * 
   * @return the error message
   */
  @Override
  @PublicAPI
  public String getMessage()
  {
    // A new BpmErrorMessage is created on every call, so the result reflects attributes added
    // after construction.
    return new BpmErrorMessage(this).formatMessage(super.getMessage());
  }

  /**
   * Gets the localized error message. This will lookup the 'message'-CMS object under <code>/Errors</code>
   * along the parts of the error code. If none is found, {@link #getMessage()} is returned.
   * 
   * @return localized error message
   */
  @PublicAPI
  public String getErrorMessage()
  {
    // The CMS lookup runs again on each call; nothing is cached.
    return new BpmErrorMessage(this).getErrorMessage();
  }

  /**
   * Gets a custom localized error message. This will lookup the named CMS object under <code>/Errors</code>
   * along the parts of the error code.
   * 
   * @param messageName a custom message name, could be {@code title} or {@code help}, etc.
   * 
   * @return localized error message, may be {@code null}
   */
  @PublicAPI
  public String getErrorMessage(String messageName)
  {
    return new BpmErrorMessage(this).getErrorMessage(messageName);
  }

  /**
   * If this {@link BpmError} was thrown in the context of a process which was called in the process of the current
   * process, the information of that process and the process element is available here to identify the process and the
   * process element.
   * 
   * @return The current process element context of this error or null
   */
  @PublicAPI
  public BpmProcessElement getProcessElement()
  {
    return this.processElement;
  }

  /**
   * If this {@link BpmError} was thrown in the context of a process which was called in the context of a process, the
   * whole call stack is available. You are able to identify every process and process element in the process call
   * stack.
   * 
   * @return The current process call stack context of this error
   */
  @PublicAPI
  public List<BpmStackFrame> getProcessCallStack()
  {
    return processCallStack;
  }

  /**
   * The well known attribute names of a BpmError.
   */
  @PublicAPI
  public static class AttributeNames
  {
    /**
     * The name of the database involved in the error.
     */
    @PublicAPI
    public static final String DATABASE_NAME = "DatabaseName";

    /**
     * The complete url to an external system involved in the error.
     */
    @PublicAPI
    public static final String EXTERNAL_SYSTEM_URL = "ExternalSystemUrl";

    /**
     * The username needed to access an external system.
     */
    @PublicAPI
    public static final String EXTERNAL_SYSTEM_USER_NAME = "ExternalSystemUserName";

    /**
     * The name of the class in which the error occurred.
     */
    @PublicAPI
    public static final String JAVA_CLASS_NAME = "JavaClassName";

    /**
     * The id of the WebServiceConfig involved in the error.
     */
    @PublicAPI
    public static final String WEB_SERVICE_CONFIG_ID = "WebServiceConfigId";

    /**
     * The name of the web service involved in the error.
     */
    @PublicAPI
    public static final String WEB_SERVICE_NAME = "WebServiceName";

    /**
     * The id of the REST client config involved in the error.
     */
    @PublicAPI
    public static final String REST_CLIENT_CONIFG_ID = "RestClientConfigId";

    /**
     * The name of the REST client involved in the error.
     */
    @PublicAPI
    public static final String REST_CLIENT_NAME = "RestClientName";

    /**
     * The response status code of a REST client, in case the REST client failed with an
     * {@code ClientErrorException}
     */
    @PublicAPI
    public static final String REST_CLIENT_RESPONSE_STATUS_CODE = "RestClientResponseStatusCode";

    /**
     * The request method of a REST client, in case the REST client failed with an
     * {@code WebApplicationException}
     */
    @PublicAPI
    public static final String REST_CLIENT_REQUEST_METHOD = "RestClientRequestMethod";

  }

  BpmError(Throwable cause, String errorCode, String message, BpmProcessElement processElement,
          ErrorAttributes attributes, int httpStatusCode,
          Object processData)
  {
    super(message, cause);
    this.errorCode = errorCode;
    this.processElement = processElement;
    this.attributes = attributes;
    this.httpStatusCode = httpStatusCode;
    this.processData = processData;
    // Starts with the shared empty list. setProcessElementContext rejects null, so the stack is
    // never null.
    this.processCallStack = BpmStackFrame.EMPTY_STACK;
    // Captured on the creating thread's context so that message lookup still works later without a
    // current version.
    this.pmv = IProcessModelVersion.current();
  }

  public int getHttpStatusCode()
  {
    return httpStatusCode;
  }

  public Object getProcessData()
  {
    return processData;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(1024);
    builder.append(BpmError.class.getSimpleName()).append(" ").append(errorCode);
    // Without an explicit message the builder uses the error code as the message, so the code is
    // not printed twice. Code "app:db" without a message gives "BpmError app:db".
    if (!getMessage().equals(errorCode))
    {
      builder.append(": ").append(getMessage());
    }
    builder.append("\n ").append("Error Id").append(": ");
    builder.append(getId());
    builder.append("\n ").append("Context").append(": ");
    builder.append(ExceptionUtil.getThreadContext(this));

    if (processElement != null)
    {
      builder.append("\n").append(" Process Element: ");
      builder.append(processElement);
    }
    if (attributes.isNotEmpty())
    {
      builder.append("\n").append(" Attributes:");
      for (String name : attributes.getNames())
      {
        builder.append("\n  ");
        builder.append(name);
        builder.append("=");
        builder.append(attributes.get(name));
      }
    }
    if (processCallStack != null && !processCallStack.isEmpty())
    {
      builder.append("\n").append(" Process Call Stack:");
      for (BpmStackFrame frame : processCallStack)
      {
        builder.append("\n");
        builder.append("  ");
        builder.append(frame);
      }
    }
    return builder.toString();
  }

  ErrorCode getErrorCodeValue()
  {
    // Parsed into an ErrorCode so the CMS lookup can drop parts one at a time.
    return ErrorCode.of(errorCode);
  }

  Object[] getAttributeValues()
  {
    return attributes.getValues();
  }

  ErrorAttributes getAttributes()
  {
    // A copy, so a builder merging these attributes into a new error cannot change this error.
    return this.attributes.getUnmodifiableCopy();
  }

  /**
   * Both arguments must be non-null. Any previous element and stack are replaced, not merged.
   */
  void setProcessElementContext(BpmProcessElement element, List<BpmStackFrame> callStack)
  {
    API.checkParameterNotNull(element, "element");
    API.checkParameterNotNull(callStack, "callStack");
    this.processElement = element;
    this.processCallStack = callStack;
  }

  IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

}
