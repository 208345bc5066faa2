/*
 * Extends the base ErrorObject with the id of the UI component that raised the error and a display
 * message, so that a session registry can later tie the error back to its component. Two kinds of
 * factory wrap a plain ErrorObject: one starts from a Swing component, which it resolves to its UI
 * component through an active session, and the other starts from a UI component directly. Both
 * drop the wrapped error's first parameter and return an existing IvyErrorObject unchanged. The
 * copy and re-id paths keep message, code, illegal value and every parameter. Server-side errors
 * carry a fixed code, which isServerSideError tests.
 */
package ch.veltavan.ivy.ulc.shared.validation;

import ch.veltavan.ivy.ulc.client.IErrorStateWidget;
import ch.veltavan.ivy.ulc.client.validation.ArrayUtils;
import ch.veltavan.ivy.ulc.client.validation.ObjectUtils;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;

import com.solvozo.base.client.Registry;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UISession;
import com.solvozo.base.shared.ErrorObject;

import java.io.Serializable;
import java.util.Arrays;

import javax.swing.JComponent;

public class IvyErrorObject extends ErrorObject
{
  /**
   * Id of the UI component the error belongs to. getUIComponent looks it up in a session's
   * registry, and the copy constructor keeps it.
   */
  private int fOid;
  /**
   * Display text, kept apart from the code. The wrapping constructor and the short factories set
   * it to "Error".
   */
  private String fMessage;

  /**
   * Wraps a plain error with the message "Error". It keeps the error's code and illegal value, but
   * only the parameters after the first, as cut by parameterTail.
   */
  public IvyErrorObject(int oid, ErrorObject error)
  {
    this(oid,
         "Error",
         error != null ? error.getCode() : throwNewIllegalArgumentException("Parameter error must not be null"),
         error != null ? error.getIllegalValue() : null,
         error != null ? parameterTail(error.getParameter()) : null);
  }

  /**
   * Gives an existing error a new oid and keeps its message, code, illegal value and every
   * parameter. Only create(int, IvyErrorObject) reaches it.
   */
  private IvyErrorObject(int oid, IvyErrorObject error)
  {
    this(oid,
            error != null ? error.getMessage() : throwNewIllegalArgumentException("Parameter error must not be null"),
            error != null ? error.getCode() : null,
            error != null ? error.getIllegalValue() : null,
            error != null ? error.getParameter() : null);
  }

  /**
   * Use this for copy purpose - so oid is not changed
   */
  public IvyErrorObject(IvyErrorObject error)
  {
    this(error != null ? error.fOid : -1,
         error != null ? error.getMessage() : throwNewIllegalArgumentException("Parameter error must not be null"),
         error != null ? error.getCode() : null,
         error != null ? error.getIllegalValue() : null,
         error != null ? error.getParameter() : null);
  }

  public IvyErrorObject(int oid, String message, String errorCode, Object illegalValue, Object[] parameters)
  {
    super(errorCode, illegalValue, parameters);
    fMessage = message;
    fOid = oid;
  }

  public static IvyErrorObject create(int oid, IvyErrorObject error)
  {
    return error != null ? new IvyErrorObject(oid, error) : null;
  }

  public static IvyErrorObject create(IvyErrorObject error)
  {
    return error != null ? new IvyErrorObject(error) : null;
  }

  /**
   * Builds an error with the message "Error" and no parameters.
   */
  public static IvyErrorObject create(int oid, String errorCode, Serializable illegalValue)
  {
    return new IvyErrorObject(oid, "Error", errorCode, illegalValue, ArrayUtils.EMPTY_OBJECT_ARRAY);
  }

  public static IvyErrorObject create(int oid, String message, String errorCode, Serializable illegalValue,
          Object[] parameters)
  {
    return new IvyErrorObject(oid, message, errorCode, illegalValue, parameters);
  }

  /**
   * A null session or component throws. A null error, an inactive session or a component with no
   * UI counterpart yields null. An error that is already an IvyErrorObject comes back as the same
   * instance, not a copy.
   */
  public static IvyErrorObject create(UISession session, JComponent component, ErrorObject error)
  {
    if (session == null)
    {
      throw new IllegalArgumentException("Parameter session must not be null");
    }
    if (component == null)
    {
      throw new IllegalArgumentException("Parameter component must not be null");
    }
    if (error == null)
    {
      return null;
    }

    // This check runs before the lookup, so a component of a session that is no longer active is
    // not resolved.
    if (!UISession.getActiveSessions().contains(session))
    {
      return null;
    }

    if (error instanceof IvyErrorObject)
    {
      return (IvyErrorObject)error;
    }

    UIComponent uiComponent = ValidationUtils.lookUpUIComponentFor(component, session);
    if (uiComponent == null)
      return null;

    return create(uiComponent, error);
  }

  public static IvyErrorObject create(UIComponent uiComponent, ErrorObject error)
  {
    if (uiComponent == null)
    {
      throw new IllegalArgumentException("Parameter uiComponent must not be null");
    }
    if (error == null)
    {
      return null;
    }

    if (error instanceof IvyErrorObject)
    {
      return (IvyErrorObject)error;
    }

    // A widget with error state supplies its own validation message. Other components fall back to
    // the wrapping constructor and its "Error" text. Both paths keep only the parameters after the
    // first.
    if (uiComponent instanceof IErrorStateWidget)
    {
      String message = ((IErrorStateWidget)uiComponent).getValidationErrorMessage();

      return new IvyErrorObject(uiComponent.getId(),
                                message,
                                error.getCode(),
                                error.getIllegalValue(),
                                parameterTail(error.getParameter()));
    }

    return new IvyErrorObject(uiComponent.getId(), error);
  }
  
  public static IvyErrorObject createServerSide(int oid, String message, Serializable illegalValue)
  {
    return new IvyErrorObject(oid, message, IvyErrorCodes.IVY_ERROR_CODE_SERVER_SIDE, illegalValue, ArrayUtils.EMPTY_OBJECT_ARRAY);
  }

  /**
   * Drops the first element, so ["age", 18, 99] becomes [18, 99]. Null or empty input gives the
   * shared empty array, and a one-element array gives a new zero-length array.
   */
  public static Object[] parameterTail(Object[] parameter)
  {
    if ((parameter == null) || (parameter.length < 1))
      return ArrayUtils.EMPTY_OBJECT_ARRAY;

    Object[] ret = new Object[parameter.length - 1];
    System.arraycopy(parameter, 1, ret, 0, parameter.length - 1);
    return ret;
  }

  /**
   * Returns the given text; throws only if the text itself is null.
   */
  private static String throwNewIllegalArgumentException(String errorCode)
  {
    if (errorCode == null)
      throw new IllegalArgumentException("Parameter errorCode must not be null");

    return errorCode;
  }

  public String getMessage()
  {
    return fMessage;
  }

  /**
   * Returns the stored parameters as they are; the wrapping constructors already dropped the first
   * parameter of the wrapped error, so copies and coders keep every stored parameter.
   */
  @Override
  public Object[] getParameter()
  {
    return super.getParameter();
  }

  /**
   * Return uiComponent id. You have to call {@link getUIComponent(UISession session)} to get its instance.
   */
  public int getOid()
  {
    return fOid;
  }

  public UIComponent getUIComponent(UISession session)
  {
    if (session == null)
      throw new IllegalArgumentException("Parameter session must not be null");

    final Registry registry = session.getRegistry();
    return (UIComponent)registry.find(fOid);
  }

  public boolean isServerSideError()
  {
    return IvyErrorCodes.IVY_ERROR_CODE_SERVER_SIDE.equals(getCode());
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    // Folds the inherited hash, oid and message with factor 31. For an inherited hash of 1, oid 5
    // and a null message: 31*(31*1+5)+0 = 1116.
    int result = super.hashCode();
    result = prime * result + fOid;
    result = prime * result + (fMessage == null ? 0 : fMessage.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!super.equals(obj))
      return false;
    IvyErrorObject other = (IvyErrorObject)obj;
    // Beyond the inherited comparison, two errors match only when oid and message are both equal.
    // The same code on two different components therefore counts as two errors.
    if (fOid != other.fOid)
      return false;
    return ObjectUtils.checkEqual(fMessage, other.fMessage);
  }

  @Override
  public String toString()
  {
    // The parameters come from getParameter, so all stored parameters are shown.
    StringBuilder message = new StringBuilder();
    // For oid 7, message "Error", the mandatory code and no parameters, this yields "7, Error,
    // IVY_ERROR_CODE.mandatory, []".
    message.append(getOid());
    message.append(", ");
    message.append(getMessage());
    message.append(", ");
    message.append(getCode());
    message.append(", ");
    message.append(Arrays.toString(getParameter()));
    return message.toString();
  }
}
