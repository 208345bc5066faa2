/*
 * Reports a field defined twice in one class, holding the duplicate field name and the class that
 * would own it. No message text is passed to the superclass, so callers read both values through
 * the getters.
 */
package ch.veltavan.ivy.scripting.exceptions.classDef;

import ch.veltavan.ivy.scripting.types.IIvyClass;

public class FieldAlreadyExistsException extends IvyScriptClassDefinitionException
{
  private final String fFieldName;
  private final IIvyClass<?> fCompositeClass;

  public FieldAlreadyExistsException(String fieldName, IIvyClass<?> compositeClass)
  {
    fFieldName = fieldName;
    fCompositeClass = compositeClass;
  }

  /**
   * @return the fieldName
   */
  public String getFieldName()
  {
    return fFieldName;
  }

  /**
   * @return Field owner class
   */
  public IIvyClass<?> getOwnerClass()
  {
    return fCompositeClass;
  }
}
