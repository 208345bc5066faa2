/*
 * Turns each deprecated class, constructor, method, field or variable type that the engine reports
 * during analysis into a warning. It decides deprecation through DeprecationChecker. The warnings
 * are collected in one builder across all callbacks, and toValidationResult produces the result
 * once analysis has finished.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.check.DeprecationChecker;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.validator.IvyScriptValResultBuilder;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;

public class DeprecationWarner implements TypeAnalyzer, IvyScriptValidationResult.Provider
{
  /**
   * This single builder accumulates warnings from every callback for the life of the instance.
   */
  private final IvyScriptValResultBuilder builder;

  public DeprecationWarner()
  {
    builder = IvyScriptValidationResult.build();
  }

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
  public void foundConstructorInvocation(IIvyConstructor constructor, IIvyClass<?> receiverClass, Position position)
  {
    if (DeprecationChecker.isDeprecated(constructor))
    {
      warning("Constructor "+constructor.getName()+" of class "+receiverClass.getName(), position);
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
    if (DeprecationChecker.isDeprecated(field))
    {
      warning("Field "+field.getName()+" of class "+targetClass.getName(), position);
    }
  }

  @Override
  public void foundVariableAccess(String varName, IIvyClass<?> variableType, Position position)
  {
    // Only the variable's declared type is checked, since a script variable has no deprecation of
    // its own.
    if (DeprecationChecker.isDeprecated(variableType))
    {
      warning("Type "+variableType.getName()+" of variable "+varName, position);
    }
  }

  private void warning(String deprecatedObj, Position position)
  {
    // The warning spans just the matched name. For example, "foo" found at offset 10 gives the
    // range 10 to 13.
    builder.warning(deprecatedObj+" is deprecated",
        position.matchStartPosition(), position.matchStartPosition() + position.matchingString().length());
  }

}
