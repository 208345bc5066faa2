package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.impl.ErrorCodeImpl;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * An <code>BpmError</code> indicates a BPM related error during the execution of a BPM process in Axon.ivy.
 * 
 * It characterised by:
 * <ul>
 *   <li>An error code</li>
 *   <li>A message, which is the error code if none is given</li>
 *   <li>An optional cause, either a BPM error or a technical exception</li>
 *   <li>An optional list of attributes</li>
 *   <li>An http status code</li>
 *   <li>Optional process data</li>
 * </ul>
 * <p>
 * Use {@link #create(String)} or {@link #create(BpmError)} to build an error.
 */
@PublicAPI
public class BpmError extends IvyRuntimeException
{
  @PublicAPI
  public static class AttributeNames 
  {
    /**
     * Name for a {@link String} attribute that contains the name of the target database.
     */
    @PublicAPI
    public static final String DATABASE_NAME = "DatabaseName";
    
    /**
     * Name for a {@link String} attribute that contains the URL of the target external system.
     */
    @PublicAPI
    public static final String EXTERNAL_SYSTEM_URL = "ExternalSystemUrl";
    
    /**
     * Name for a {@link String} attribute that contains the external system's user 
     * that was used in the failed request.
     */
    @PublicAPI
    public static final String EXTERNAL_SYSTEM_USER_NAME = "ExternalSystemUserName";
    
    /**
     * Name for a {@link String} attribute that contains the fully qualified name of the java class
     * that was involved in the error.
     */
    @PublicAPI
    public static final String JAVA_CLASS_NAME = "JavaClassName";
    
    /**
     * Name for a {@link String} attribute that contains the id of the configuration of a web service.
     */
    @PublicAPI
    public static final String WEB_SERVICE_CONFIG_ID = "WebServiceConfigId";
    
    /**
     * Name for a {@link String} attribute that contains the name of the web service within the web service configuration.
     */ 
    @PublicAPI
    public static final String WEB_SERVICE_NAME = "WebServiceName";
    
    /**
     * Name for a {@link String} attribute that contains the id of the configuration of a rest client.
     */
    @PublicAPI
    public static final String REST_CLIENT_CONIFG_ID = "RestClientConfigId";
    
    /**
     * Name for a {@link String} attribute that contains the name of the rest client which relates to
     * the REST target that failed on request.
     */
    @PublicAPI
    public static final String REST_CLIENT_NAME = "RestClientName";
    
    /**
     * Name for a {@link Integer} attribute that contains the status code of a rest call
     */
    @PublicAPI
    public static final String REST_CLIENT_RESPONSE_STATUS_CODE = "RestClientResponseStatusCode";
    
    /**
     * Name for a {@link String} attribute that contains the name of the rest request method 
     * that was used in the failed request.
     */
    @PublicAPI
    public static final String REST_CLIENT_REQUEST_METHOD = "RestClientRequestMethod";
  }

  /**
   * Create an error builder for a specific error on the public API
   * 
   * @param errorCode code of the error that has occured
   * @return the builder that allows to customise the error before throwing it
   */
  @PublicAPI
  public static BpmPublicErrorBuilder create(String errorCode)
  {
    return BpmPublicErrorBuilder.create().withErrorCode(errorCode);
  }

  /**
   * Create an error builder for a specific error cause on the public API
   * 
   * @param errorCause cause of this error as a error
   * @return the builder that allows to customise the error before throwing it
   */
  @PublicAPI
  public static BpmPublicErrorBuilder create(BpmError errorCause)
  {
    return BpmPublicErrorBuilder.create().withCause(errorCause);
  }

  // instance starts here

  private final String errorCode;
  /**
   * getValues() becomes the argument array for MessageFormat, so {0} in a message refers to its
   * first element.
   */
  private final ErrorAttributes attributes;
  private BpmProcessElement processElement;
  private List<BpmStackFrame> processCallStack;
  private final int httpStatusCode;
  private final Object processData;
  
  /**
   * Captured from Project.current() at construction. It is used for the CMS lookup when no project
   * is current at the time the message is resolved.
   */
  private final Project project;

  @Override
  @PublicAPI
  public String getId()
  {
    return super.getId();
  }

  /**
   * Gets the error code provided with this exception. If no error code was provided when building
   * the error, the error code of the first found <code>BpmError</code> cause is used.
   * <p>
   * The error code is a colon <code>:</code> separated string.
   *
   * @return error code
   */
  @PublicAPI
  public String getErrorCode()
  {
    return errorCode;
  }

  /**
   * Returns the technical cause of the exception.
   * <p>Exceptions of this type may contain the following chain: <code>BpmError → BpmError → Exception</code></p>
   * <p>Use this method to get the first cause that is not a {@link BpmError}</p>
   *
   * @return the first cause that is not a {@link BpmError}, or <code>null</code>
   */
  @PublicAPI
  public Throwable getTechnicalCause()
  {
    Throwable cause = getCause();
    // Skips any number of nested BpmErrors. Returns null if the chain holds only BpmErrors.
    while(cause != null && cause instanceof BpmError)
    {
      cause = cause.getCause();
    }
    return cause;
  }
  
  /**
   * Get the cause of the current exception if its of type {@link BpmError}.
   * @return the error cause if the current exception has a cause of type {@link BpmError}, otherwise <code>null</code>
   */
  @PublicAPI
  public BpmError getErrorCause()
  {
    Throwable cause = getCause();
    // Only the direct cause is checked. A BpmError further down, behind another exception, gives
    // null.
    if (cause instanceof BpmError)
    {
      return (BpmError) cause;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the cause of this BPM error.
   *
   * @return the cause or <code>null</code> if the cause is nonexistent or unknown
   */
  @Override
  @PublicAPI
  public Throwable getCause()
  {
    return super.getCause();
  }

  /**
   * Sets the value of named attribute.
   *
   * @param name name of the attribute
   * @param value value of the attribute
   */
  @PublicAPI
  public void setAttribute(String name, Object value)
  {
    this.attributes.add(name, value);
  }

  /**
   * Gets the value of the named attribute.
   * <p>
   * Attributes should be simple objects.
   *
   * @param name attribute name
   * @return attribute value
   */
  @PublicAPI
  public Object getAttribute(String name)
  {
    return this.attributes.get(name);
  }
  
  /**
   * Returns the names of the attributes of this error. 
   * @return the names
   */
  @PublicAPI
  public Set<String> getAttributeNames()
  {
    return attributes.getNames();
  }

  /**
   * Returns the message of this error. If the message contains a <code>{</code> it is formatted
   * with the attribute values using java.text.MessageFormat. If formatting fails the unformatted
   * message is returned.
   *
   * @return exception message
   * @see java.text.MessageFormat
   */
  @Override
  @PublicAPI
  public String getMessage()
  {
    // Formatting runs on every call, so attributes added later through setAttribute appear in the
    // message.
    return new BpmErrorMessage(this).formatMessage(super.getMessage());
  }

  /**
   * Returns the user friendly error message that is typically displayed to the UI.
   * <p>
   * The error message is searched by error code in the error directory of CMS. If nothing is found
   * then it looks for an entry with the error code leading part. If still nothing is found
   * recursively the next leading part of the error code is searched.
   * <p>
   * The message entry may hold special parameters that can be substituted with the error
   * attributes using java.text.MessageFormat.
   * <p>
   * If no message is found in the CMS, the message of this error is returned.
   *
   * @return user friendly error message
   * @see java.text.MessageFormat
   */
  @PublicAPI
  public String getErrorMessage()
  {
    return new BpmErrorMessage(this).getErrorMessage();
  }

  /**
   * Returns the user friendly error message with given name that is typically displayed to the UI.
   * <p>
   * The error message is searched by error code in the error directory of CMS. If nothing is found
   * then it looks for an entry with the error code leading part. If still nothing is found
   * recursively the next leading part of the error code is searched.
   * <p>
   * The message entry may hold special parameters that can be substituted with the error
   * attributes using java.text.MessageFormat.
   *
   * @param messageName name of the user friendly error message
   * @return user friendly error message of given name
   * @see java.text.MessageFormat
   */
  @PublicAPI
  public String getErrorMessage(String messageName)
  {
    return new BpmErrorMessage(this).getErrorMessage(messageName);
  }

  /**
   * Resolves message texts under the CMS root /Errors, building the path from the error code.
   */
  private static class BpmErrorMessage
  {
    private static final String DEFAULT_MESSAGE_CO_NAME = "message";
    private static final String DEFAULT_MESSAGE_CMS_ROOT_PATH = "/Errors";

    private final BpmError bpmError;

    public BpmErrorMessage(BpmError bpmError)
    {
      this.bpmError = bpmError;
    }

    String getErrorMessage()
    {
      String message = getFormattedCmsMessage(DEFAULT_MESSAGE_CO_NAME);
      if (StringUtils.isNotEmpty(message))
      {
        return message;
      }
      // Nothing found in the CMS, so the report message is used, formatted with the attributes.
      return bpmError.getMessage();
    }

    String getErrorMessage(String messageName)
    {
      // Unlike the no-argument variant, there is no fallback to getMessage(). The result may be
      // the root text of that name or empty.
      return getFormattedCmsMessage(messageName); 
    }

    String formatMessage(String message)
    {
      // Only text containing '{' goes through MessageFormat, which treats apostrophes as quotes;
      // plain messages keep their apostrophes unchanged. A null message is returned as null. Any
      // formatting exception returns the raw text.
      if (Strings.CS.contains(message, "{"))
      {
        try
        {
          return formatWithAttributes(message);
        }
        catch (Exception ex)
        {
          return message;
        }
      }
      return message;
    }

    private String getFormattedCmsMessage(String messageName)
    {
      String cmsMessage = getLocalizedMessage(bpmError.getErrorCodeValue(), messageName);
      return formatMessage(cmsMessage);
    }

    /**
     * For code "a:b:c" and name "message" the lookup order is a/b/c/message, a/b/c, a/b/message,
     * a/b, a/message, a, and then the root "message". Any other name skips the bare-code paths.
     * The loop ends once removing the last part leaves an empty code.
     */
    private String getLocalizedMessage(ErrorCode errorCode, String messageName)
    {
      String message;
      do
      {
        String path = getErrorMessagePath(errorCode, messageName);
        message = getLocalizedText(path);
        // message content section "message" can contain sub sections, use content node named "message" as fallback
        if (StringUtils.isEmpty(message) && DEFAULT_MESSAGE_CO_NAME.equals(messageName))
        {
          path = getErrorMessagePath(errorCode, null);
          message = getLocalizedText(path);
        }
        if (StringUtils.isNotEmpty(message))
        {
          break;
        }
        errorCode = ((ErrorCodeImpl) errorCode).removeLastPart();
      }
      while (!errorCode.isEmpty());

      if (StringUtils.isNotEmpty(message))
      {
        return message;
      }
      return getLocalizedText(StringUtils.defaultIfBlank(messageName, DEFAULT_MESSAGE_CO_NAME));
    }

    private String getErrorMessagePath(ErrorCode errorCode, String name)
    {
      StringBuilder path = new StringBuilder();
      String p = errorCode.getRawCode();
      // Each ':' level of the code becomes a CMS path level, for example "a:b" becomes "a/b".
      p = p.replace(':', '/');
      path.append(p);
      // A blank name yields the bare code path, which is used as the fallback for "message".
      if (StringUtils.isNotBlank(name))
      {
        path.append("/").append(name);
      }
      return path.toString();
    }

    private String getLocalizedText(String path)
    {
      try
      {
        // The lookup runs inside Sudo.get. Any exception it throws is rethrown wrapped in
        // IvyRuntimeException.
        return Sudo.get(() -> getLocalizedTextIfExists(path));
      }
      catch (Exception ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }

    private String getLocalizedTextIfExists(String path)
    {
      Project project = project();
      if (project == null)
      {
        // Without a project there is no CMS to read from. The empty text makes callers fall
        // through to the next candidate.
        return "";
      }
      return getLocalizedText(path, project);
    }

    private String getLocalizedText(String path, Project project)
    {
      LocalizedTextResolver textResolver = LocalizedTextResolver.createFor(DEFAULT_MESSAGE_CMS_ROOT_PATH, project);
      return textResolver.getLocalizedText(path, null);
    }

    private Project project()
    {
      // The current project takes precedence over the one captured when the error was built.
      Project project = Project.current();
      if (project == null)
      {
        project = bpmError.project();
      }
      return project;
    }

    private String formatWithAttributes(String message)
    {
      return MessageFormat.format(message, bpmError.getAttributeValues());
    }
  }
  
  /**
   * Gets the process element that created this error. Note: the process element is only available
   * for errors that occur during the execution of a process. Otherwise <code>null</code> is
   * returned.
   *
   * @return the process element or <code>null</code>
   */
  @PublicAPI
  public BpmProcessElement getProcessElement()
  {
    return processElement;
  }

  /**
   * Returns the call stack of processes for this exception.
   *
   * @return a list of process call stack elements, may be empty but not <code>null</code>
   */
  @PublicAPI
  public List<BpmStackFrame> getProcessCallStack()
  {
    return processCallStack;
  }

  BpmError(Throwable cause, String errorCode, String message, BpmProcessElement processElement,
           ErrorAttributes attributes, int httpStatusCode, Object processData)
  {
    super(message, cause);
    this.errorCode = errorCode;
    this.processElement = processElement;
    this.attributes = attributes;
    this.httpStatusCode = httpStatusCode;
    this.processData = processData;
    // Starts as an empty stack, so getProcessCallStack does not return null.
    // setProcessElementContext replaces it and rejects null.
    this.processCallStack = BpmStackFrame.EMPTY_STACK;
    this.project = Project.current();
  }

  public int getHttpStatusCode()
  {
    return this.httpStatusCode;
  }
  
  public Object getProcessData()
  {
    return processData;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(1024);
    builder.append("BpmError")
      .append(" ")
      .append(errorCode);
    
    // A message equal to the code means none was given, because the builder defaults the message
    // to the code. This avoids printing the code twice.
    if (!getMessage().equals(errorCode)) {
      builder.append(": ").append(getMessage());
    }
    builder.append("\n ")
      .append("Error Id")
      .append(": ");
    builder.append(getId());
    
    builder.append("\n ")
      .append("Context")
      .append(": ");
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
        builder.append("  ").append(frame);
      }
    }
    return builder.toString();
  }
  
  ErrorCode getErrorCodeValue()
  {
    return ErrorCode.of(errorCode);
  }
  
  Object[] getAttributeValues()
  {
    return this.attributes.getValues();
  }
  
  ErrorAttributes getAttributes()
  {
    // Returns a copy, so a builder that merges these into a new error cannot change this error's
    // attributes.
    return this.attributes.getUnmodifiableCopy();
  }

  void setProcessElementContext(BpmProcessElement element, List<BpmStackFrame> callStack)
  {
    API.checkParameterNotNull(element, "element");
    API.checkParameterNotNull(callStack, "callStack");
    this.processElement = element;
    this.processCallStack = callStack;
  }

  Project project()
  {
    return this.project;
  }
}
