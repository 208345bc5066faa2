/*
 * Signals that a field could not be written because no setter exists or finding one failed. Two
 * constructors identify the owner by the target object and two by its script class. Each sets only
 * one of target and owning class, leaving the other null, and the variants with a cause append
 * that cause's string to the message as the reason.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.text.MessageFormat;

@SuppressWarnings("nls")
public class IvyScriptNoSetterForFieldException extends IvyScriptInvocationException
{
  /**
   * Set only by the target-based constructors; stays null when the owning class is given instead.
   */
  private Object fTarget;
  /**
   * Set only by the class-based constructors; stays null when a target object is given.
   */
  private IIvyClass<?> fOwningClass;
  private final String fFieldName;

  public IvyScriptNoSetterForFieldException(Object target, String fieldName)
  {
    super(MessageFormat.format("No setter for field {0} in class {1}", fieldName, typeNameFor(target)));
    this.fTarget = target;
    this.fFieldName = fieldName;
  }

  public IvyScriptNoSetterForFieldException(Object target, String fieldName, Throwable cause)
  {
    super(MessageFormat.format("No setter for field {0} in class {1}. Reason: {2}", fieldName, typeNameFor(target), cause), cause);
    this.fTarget = target;
    this.fFieldName = fieldName;
  }

  public IvyScriptNoSetterForFieldException(IIvyClass<?> owningClass, String fieldName, Throwable cause)
  {
    // owningClass must be non-null, since its name is read while the message is built.
    super(MessageFormat.format("No setter for field {0} in class {1}. Reason: {2}", fieldName, owningClass.getName(),
            cause), cause);
    this.fOwningClass = owningClass;
    this.fFieldName = fieldName;
  }
  
  public IvyScriptNoSetterForFieldException(IIvyClass<?> owningClass, String fieldName)
  {
    super(MessageFormat.format("No setter for field {0} in class {1}", fieldName, owningClass.getName()));
    this.fOwningClass = owningClass;
    this.fFieldName = fieldName;
  }

  public Object getTarget()
  {
    return fTarget;
  }

  public IIvyClass<?> getOwningClass()
  {
    return fOwningClass;
  }

  public String getFieldName()
  {
    return fFieldName;
  }
}
