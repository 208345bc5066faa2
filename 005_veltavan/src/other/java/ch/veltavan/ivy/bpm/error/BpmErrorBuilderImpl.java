/*
 * Collects the parts of a BpmError through chained calls and assembles it in build(). Each setter
 * returns the builder cast to T, so subclass builders keep their own type across a chain;
 * protected setters let subclasses add an HTTP status, process data and a process element. build()
 * fills gaps from the BpmError found in the cause in a fixed order: code, then message (defaulting
 * to the code), then inherited attributes, then HTTP status. Only then does it construct the error
 * from the collected fields.
 */
package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.error.impl.BpmProcessElementImpl;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.RequestBpmError;
import ch.veltavan.util.ExceptionUtil;

import java.util.Map;

/**
 * Builder to create and throw a <code>BpmError</code> exception.
 */
public class BpmErrorBuilderImpl<T extends BpmErrorBuilder<T>> implements BpmErrorBuilder<T>
{
  private String errorCode;
  private String message;
  private final ErrorAttributes attributes = new ErrorAttributes();
  private Throwable cause;
  /**
   * -1 marks the status as unset; updateHttpStatusCode treats any value of 0 or more as already
   * chosen.
   */
  private int httpStatusCode = -1;
  private Object processData;
  /**
   * This unchecked cast only holds when a subclass binds T to its own class.
   */
  private final T myself = (T)this;
  private BpmProcessElement processElement;
  
  protected BpmErrorBuilderImpl()
  {
  }

  @Override
  public T withCause(Throwable cause)
  {
    API.checkParameterNotNull(cause, "cause");
    this.cause = cause;
    // A code found in the cause replaces any code set earlier, e.g. withErrorCode("a:b") then
    // withCause(x) keeps x's code if one is found.
    var errorCode = RequestBpmError.findErrorCode(cause);
    if (errorCode != null)
    {
      withErrorCode(errorCode.getRawCode());
    }
    return withAttributes(RequestBpmError.findAttributes(cause));
  }

  @Override
  public T withErrorCode(String errorCode)
  {
    // An empty or invalid code throws IllegalArgumentException and leaves the previous code in
    // place.
    API.checkParameterNotEmpty(errorCode, "errorCode");
    if (!ErrorCode.isValid(errorCode))
    {
      throw new IllegalArgumentException("Parameter errorCode '" + errorCode + "' is not a valid error code");
    }
    this.errorCode = errorCode;
    return myself;
  }

  @Override
  public T withMessage(String message)
  {
    API.checkParameterNotNull(message, "message");
    this.message = message;
    return myself;
  }

  @Override
  public T withAttribute(String name, Object value)
  {
    this.attributes.add(name, value);
    return myself;
  }

  @Override
  public T withAttribute(Object value)
  {
    this.attributes.add(value);
    return myself;
  }

  @Override
  public T withAttributes(Map<String, Object> attributes)
  {
    API.checkParameterNotNull(attributes, "attributes");
    this.attributes.addAll(attributes);
    return myself;
  }

  @Override
  public void throwError()
  {
    throw build();
  }

  @Override
  public BpmError build()
  {
    // updateMessage reads errorCode, so the code must be resolved first. With no code, no message
    // and a BpmError cause coded "a:b", both code and message become "a:b".
    updateErrorCode();
    updateMessage();
    updateAttributes();
    // The update steps write back into the builder's own fields, so a second build() sees the
    // values filled in by the first.
    updateHttpStatusCode();
    return new BpmError(cause, errorCode, message, processElement, attributes, httpStatusCode, processData);
  }

  protected T withHttpStatusCode(int httpStatusCode)
  {
    // Values outside the 100 to 505 bounds are rejected by the range check.
    API.checkParameterRange(httpStatusCode, "httpStatusCode", 100, 505);
    this.httpStatusCode = httpStatusCode;
    return myself;
  }
  
  protected T withProcessData(Object processData)
  {
    this.processData = processData;
    return myself;
  }
  
  protected T withProcessElement(IProcessElement iProcessElement)
  {
    // A null element is ignored, keeping any element set before.
    if (iProcessElement != null)
    {
      this.processElement = new BpmProcessElementImpl(iProcessElement);
    }
    return myself;
  }
  
  protected T withProcessElement(PID pid, String name, String processName)
  {
    this.processElement = new BpmProcessElementImpl(pid, name, processName);
    return myself;
  }

  protected T withAttributes(ErrorAttributes attribs)
  {
    this.attributes.addAll(attribs);
    return myself;
  }
  
  private void updateErrorCode()
  {
    if (this.errorCode != null)
    {
      return;
    }
    BpmError bpmCause = getBpmErrorCause();
    if (bpmCause != null)
    {
      this.errorCode = bpmCause.getErrorCode();
      return;
    }

    // Reached when no code was set and no BpmError is found in the cause, e.g. a builder given
    // only a plain IOException without a code.
    throw new IllegalStateException("Must have at least an error code or a error cause");
  }

  private void updateMessage()
  {
    if (this.message != null)
    {
      return;
    }
    this.message = errorCode;
  }

  private void updateAttributes()
  {
    BpmError bpmCause = getBpmErrorCause();
    if (bpmCause != null)
    {
      this.attributes.addAll(bpmCause.getAttributes());
    }
  }

  private void updateHttpStatusCode()
  {
    // An explicit status wins; otherwise the cause's status is inherited, and 500 is used when
    // there is no BpmError cause.
    if (this.httpStatusCode >= 0)
    {
      return;
    }
    BpmError bpmCause = getBpmErrorCause();
    if (bpmCause != null)
    {
      this.httpStatusCode = bpmCause.getHttpStatusCode();
    }
    else
    {
      this.httpStatusCode = 500; // default
    }
  }
  
  private BpmError getBpmErrorCause()
  {
    return ExceptionUtil.getCause(cause, BpmError.class);
  }

}
