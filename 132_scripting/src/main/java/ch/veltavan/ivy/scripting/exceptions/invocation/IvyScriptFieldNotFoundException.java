package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.text.MessageFormat;

/**
 * Exception notifies if the composite class have not a field
 * with a defined name. Example if "person.Body.height"
 * was notified but Body class does not have a "height" field.
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptFieldNotFoundException extends IvyScriptInvocationException
{
  /**
   * Object which should have contained a field and should get the field value
   */
  private Object fTarget;
  
  /**
   * IvyClass which should have contained a field
   */
  private IIvyClass<?> fOwningClass;
  
  /**
   * Name of the field which was not found
   */
  private final String fFieldName;

  /**
   * Creates a new field not found exception because the field was not found
   * @param target
   *          target of the get
   * @param fieldName
   *          Name of the field which should have been found
   */
  public IvyScriptFieldNotFoundException(Object target, String fieldName)
  {
    // Each constructor sets only one of fTarget and fOwningClass;
    // the other stays null.
    super(MessageFormat.format("Field {0} not found for class {1}", 
        fieldName,
        typeNameFor(target)));
    fTarget = target;
    fFieldName = fieldName;
  }
  
  public IvyScriptFieldNotFoundException(Object target, String fieldName, Throwable cause)
  {
    // A null target is named "null" by typeNameFor.
    super(MessageFormat.format("Field {0} not found for class {1}", 
        fieldName,
        typeNameFor(target)),
        cause);
    fTarget = target;
    fFieldName = fieldName;
  }

  public IvyScriptFieldNotFoundException(IIvyClass<?> owningClass, String fieldName, Throwable cause)
  {
    // owningClass must be non-null here, because getName() is called without a check.
    super(MessageFormat.format("Field {0} not found for class {1}", 
        fieldName,
        owningClass.getName()),
        cause);
    fOwningClass = owningClass;
    fFieldName = fieldName;
  }

  public IvyScriptFieldNotFoundException(IIvyClass<?> owningClass, String fieldName)
  {
    super(MessageFormat.format("Field {0} not found for class {1}", 
        fieldName,
        owningClass == null ? "" : owningClass.getName()));
    fOwningClass = owningClass;
    fFieldName = fieldName;
  }

  /**
   * @return Object which was the target for a field get
   */
  public Object getTarget()
  {
    return fTarget;
  }
  
  /**
   * @return IvyClass which should have contained a field
   */
  public IIvyClass<?> getOwningClass()
  {
    return fOwningClass;
  }

  /**
   * @return Name of the field which was not found
   */
  public String getFieldName()
  {
    return fFieldName;
  }

}
