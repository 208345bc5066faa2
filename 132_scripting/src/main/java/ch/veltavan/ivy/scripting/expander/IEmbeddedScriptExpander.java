package ch.veltavan.ivy.scripting.expander;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.validation.ValidationResult;

import java.util.List;

/**
 * Callers obtain this through EmbeddedScriptExpanderFactory.createExpander(), which returns one
 * shared instance, so all users of the factory share one implementation. The expansion methods run
 * the embedded scriptlets in the caller's context, so they can change that context's variables.
 * The replace methods only rewrite text and take no engine or context.
 */
public interface IEmbeddedScriptExpander
{
  /**
   * Replace all occurrences of the macro parameter $(..) and store results into current context. The macro parameter
   * is evaluated in the same context as the ivyscript. Please take care about how to embed strings containing quotes.
   * 
   * @param text to be expanded
   * @param engine
   * @param context
   * @return expanded text
   * @throws IvyScriptException - if execution fails
   * @throws IvyScriptParserException - if compilation fails
   */
  public String expandEmbeddedScripts(String text, IIvyScriptContext context, IIvyScriptEngine engine)
          throws IvyScriptException, IvyScriptParserException;

  /**
   * Same as above but using a custom maximum nested macro depth.
   * 
   * @param text to be expanded
   * @param engine
   * @param context
   * @param maxNestedDepth maximum nested macro depth
   * @return expanded text
   * @throws IvyScriptException - if execution fails
   * @throws IvyScriptParserException - if compilation fails
   */
  public String expandEmbeddedScripts(String text, IIvyScriptContext context, IIvyScriptEngine engine, int maxNestedDepth)
          throws IvyScriptException, IvyScriptParserException;  
    
  /**
   * Validates the scriptlets of the given macro template.
   *
   * @param template
   * @param context
   * @param engine
   * @return result of compiler - {@link ValidationResult} will allow to extract the offending code pieces
   */
  public ValidationResult validateMacro(String template, IIvyScriptContext context, IIvyScriptEngine engine);

  /**
   * Validates the scriptlets of the given macro template.
   * The macro results are gathered to register dependencies.
   *
   * @param template
   * @param context
   * @param engine
   * @return result of compiler - {@link IvyScriptValidationResult} will allow to extract the offending code pieces or
   *         offending links found
   */
  IvyScriptValidationResult validateMacroAndAnalyseDependencies(String template, IIvyScriptContext context,
          IIvyScriptEngine engine);
  
  /**
   * Replaces all ivy scripts in the given string (if there are any) with the given replacement.
   * 
   * @param text to be expanded
   * @param replacement
   * @return replaced text
   */
  public String replaceEmbeddedScriptsWith(String text, String replacement);
  
  /**
   * Return the embedded scripts in the given input.
   * 
   * @param input
   * @return scriptlets
   */
  public List<String> getScriptlets(String input);
  
  /**
   * Replace scriptlet occurrence in input strings
   * 
   * @param input
   * @param replacements
   * @return replaced input
   */
  public String replaceScriptlets(String input, List<String> replacements);
}
