/*
 * Signals that an instance field was referenced where only static members are reachable, recording
 * the owning script class and the field name. The two constructors build the same message and
 * differ only in whether an underlying cause is chained.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.text.MessageFormat;

/**
 * Thrown when trying to access an instance field in a static context.
 */
@SuppressWarnings("nls")
public class IvyScriptStaticFieldAccessException extends IvyScriptInvocationException
{
  private final IIvyClass<?> fOwningClass;
  private final String fFieldName;
  
  public IvyScriptStaticFieldAccessException(IIvyClass<?> owningClass, String fieldName, Throwable cause)
  {
    // The owning class's name is read here, so a null owningClass fails before the exception is
    // fully built.
    super(MessageFormat.format("Nonstatic field {0} of class {1} cannot be accessed in a static context", fieldName,
        owningClass.getName()), cause);
    fOwningClass = owningClass;
    fFieldName = fieldName;
  }

  public IvyScriptStaticFieldAccessException(IIvyClass<?> owningClass, String fieldName)
  {
    super(MessageFormat.format("Nonstatic field {0} of class {1} cannot be accessed in a static context", fieldName,
        owningClass.getName()));
    fOwningClass = owningClass;
    fFieldName = fieldName;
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
