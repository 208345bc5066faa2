/*
 * Validates text with embedded script macros by delegating to an expander from
 * EmbeddedScriptExpanderFactory, using the engine and context fixed at construction. Any Throwable
 * raised while validating becomes an error result carrying its message, so failures never
 * propagate to the caller.
 */
package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.validation.ValidationResult;

public class IvyScriptMacroValidator implements IScriptValidator
{

  private final IIvyScriptEngine engine;
  private final IIvyScriptContext context;
  private final IEmbeddedScriptExpander macroExpander;

  public IvyScriptMacroValidator(IIvyScriptEngine engine, IIvyScriptContext context)
  {
    this.engine = engine;
    this.context = context;
    // One expander per validator instance, shared by both validation methods.
    macroExpander = EmbeddedScriptExpanderFactory.createExpander();
  }

  @Override
  public ValidationResult validateValue(String expression)
  {
    try
    {
      return macroExpander.validateMacro(expression, context, engine);
    }
    catch (Throwable th)
    {
      return ValidationResult.error(th.getMessage());
    }
  }

  @Override
  public IvyScriptValidationResult validateValueAndAnalyseDependencies(String expression)
  {
    try 
    { 
      return macroExpander.validateMacroAndAnalyseDependencies(expression, context, engine);
    }
    catch (Throwable th) 
    {
      // This error result has no dependencies, because the error factory always passes an empty
      // list.
      return IvyScriptValidationResult.error(th.getMessage());
    }
  }
}
