/*
 * Turns each analysis callback that touches a deprecated class, constructor, method, field or
 * variable type into a warning. The warnings collect on one result builder, which
 * toValidationResult turns into the result. Nothing resets the builder, so warnings from every
 * callback on an instance add up in that one result.
 */
package ch.veltavan.ivy.scripting.internal.language.check;

import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.check.DeprecationChecker;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.impl.BeanPropertyField;
import ch.veltavan.ivy.scripting.validator.IvyScriptValResultBuilder;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;

public class DeprecationWarner implements TypeAnalyzer, IvyScriptValidationResult.Provider
{
  private final IvyScriptValResultBuilder builder = IvyScriptValidationResult.build();
  
  @Override
  public IvyScriptValidationResult toValidationResult()
  {
    return builder.toResult();
  }
  
  @Override
  public void foundClassReference(IIvyClass<?> ivyClass, Position position)
  {
    if (DeprecationChecker.isDeprecated(ivyClass))
    {
      warning("Class "+ivyClass.getName(), position);
    }
  }

  @Override
  public void foundConstructorInvocation(IIvyConstructor ivyConstructor, IIvyClass<?> receiverClass, Position position)
  {
    if (DeprecationChecker.isDeprecated(ivyConstructor))
    {
      warning("Constructor "+ivyConstructor.getName()+" of class "+receiverClass.getName(), position);
    }
  }

  @Override
  public void foundMethodInvocation(IIvyMethod method, IIvyClass<?> receiverClass, Position position)
  {
    if (DeprecationChecker.isDeprecated(method))
    {
      warning("Method "+method.getName()+" of class "+receiverClass.getName(), position);
    }
  }

  @Override
  public void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Position position)
  {
    // A deprecated field gives one warning. Otherwise a bean property field is judged by its
    // getter first, and by its setter only when the getter is not deprecated, so one access yields
    // at most one warning.
    if (DeprecationChecker.isDeprecated(field))
    {
      warning("Field "+field.getName() + " of class "+targetClass.getName(), position);
    }
    else if (field instanceof BeanPropertyField)
    {
      BeanPropertyField beanPropertyField = (BeanPropertyField) field;
      IIvyMethod getMethod = beanPropertyField.getGetMethod();
      if (DeprecationChecker.isDeprecated(getMethod))
      {
        warning("Getter method of bean field "+field.getName() + " of class "+targetClass.getName(), position);
      }
      else
      {
        IIvyMethod setMethod = beanPropertyField.getSetMethod();
        if (DeprecationChecker.isDeprecated(setMethod))
        {
          warning("Setter method of bean field "+field.getName() + " of class "+targetClass.getName(), position);
        }
      }
    }
  }

  @Override
  public void foundVariableAccess(String varName, IIvyClass<?> variableType, Position position)
  {
    // This flags the variable's declared type, not the variable itself.
    if (DeprecationChecker.isDeprecated(variableType))
    {
      warning("Type "+variableType.getName() + " of variable " + varName, position);
    }
  }

  /**
   * The range covers only the matched text. A match of getName starting at 40 gives the range 40
   * to 47 and the message "Method getName of class X is deprecated".
   */
  private void warning(String deprecatedObj, Position position)
  {
    builder.warning(deprecatedObj+" is deprecated", position.matchStartPosition(), position.matchStartPosition() + position.matchingString().length());
  }
  
}
