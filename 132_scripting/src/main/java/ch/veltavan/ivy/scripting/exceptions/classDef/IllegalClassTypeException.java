package ch.veltavan.ivy.scripting.exceptions.classDef;

import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * This Exception gets thrown if an illegal class type is used to
 * define a field or when a field defines a property and it's class is not an IvyClass.
 * Example: Field type for "String a" would be "IvyNative" which is not allowed
 * 
 */
public class IllegalClassTypeException extends IvyScriptClassDefinitionException
{
  private final IIvyClass<?> fIvyClass;
  private final Type fRequiredType;
  
  public enum Type
  {
    COMPOSITE,
    IVY
  }

  /**
   * Keeps the rejected class and which kind was required, COMPOSITE or IVY. No message is passed
   * up, so callers read both getters.
   */
  public IllegalClassTypeException(IIvyClass<?> ivyClass, Type requiredType)
  {
    fIvyClass = ivyClass;
    fRequiredType = requiredType;
  }

  /**
   * @return illegal type
   */
  public IIvyClass<?> getIvyClass()
  {
    return fIvyClass;
  }
  
  public Type getRequiredType()
  {
    return fRequiredType;
  }
}
