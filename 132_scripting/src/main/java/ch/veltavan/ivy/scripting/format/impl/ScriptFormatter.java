/*
 * Formats values by running a user script. setup parses the script once against a context that
 * exposes the locale variable. Each format call then runs the parsed instruction with the value
 * bound in a fresh context and returns the result's toString. setup must run before format,
 * because format relies on the engine, context and instruction that setup stores.
 */
package ch.veltavan.ivy.scripting.format.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.format.IScriptFormatter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.Locale;

/**
 * Wrapper around a raw script which represents a Formatter
 */
public class ScriptFormatter implements IScriptFormatter
{
  private static final String VALUE = IvyScriptProcessVariables.VALUE.getVariableName();
  private static final String LOCALE = IvyScriptProcessVariables.LOCALE.getVariableName();
  private final String rawScript;
  private final Locale locale;
  private IIvyScriptContext baseContext;
  private IIvyScriptEngine engine;
  private IIvyScriptInstruction instruction;

  public ScriptFormatter(String _rawScript, Locale _locale)
  {
    rawScript = _rawScript;
    locale = _locale;
  }

  @Override
  public void setup(IIvyScriptContext _baseContext, IIvyScriptEngine _engine)
  {
    engine = _engine;
    try
    {
      IIvyClass<?> localeType = engine.getClassRepository().getIvyClassForType(Locale.class);
      // The locale variable is declared on a new context created from _baseContext rather than on
      // _baseContext itself.
      baseContext = IvyScriptContextFactory.createIvyScriptContext(_baseContext);
      baseContext.declareVariable(LOCALE, localeType);
      baseContext.setObject(LOCALE, locale);
      // Parsing happens only here, and any failure, including a failed class lookup, is rethrown
      // as an unchecked exception that carries the script text.
      instruction = engine.parse(rawScript, baseContext);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Invalid format syntax, PARSE of script failed: " + rawScript, ex);
    }
  }

  @Override
  public String format(Object obj)
  {
    Object scriptResult = null;
    try
    {
      // Creating a new context for each call keeps one call's value variable out of the shared
      // baseContext.
      IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(baseContext);
      IIvyClass<?> objectType = engine.getClassRepository().getObjectClass();
      context.declareVariable(VALUE, objectType);
      context.setObject(VALUE, obj);

      scriptResult = engine.execute(instruction, context);
    }
    catch (IvyScriptException ex)
    {
      // Script exceptions get a message naming the syntax, and every other exception gets a
      // generic message. Both keep the script text and the cause.
      throw new RuntimeException("Invalid format syntax, EXECUTION of script failed: " + rawScript, ex);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("EXECUTION of format script failed: "+rawScript, ex);
    }
    // A null script result formats as an empty string, as in Formatter.
    if (scriptResult != null)
    {
      return scriptResult.toString();
    }
    else
    {
      return "";
    }
  }

}
