/*
 * Validates one scriptlet at a time against a MacroContext's engine and context, then runs the
 * scriptlet in that context. Later scriptlets validated through the same instance therefore see
 * whatever the earlier ones set.
 */
package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;

class InternalScriptValidator
{
  private static final char MACRO_POSTFIX_EXPR_TOLERATED = ';';
  private final MacroContext ctxt;
  private final IvyScriptValidator validator;

  /* package */ InternalScriptValidator(MacroContext ctxt)
  {
    this.ctxt = ctxt;
    this.validator = new IvyScriptValidator(ctxt.engine, ctxt.context);
  }

  /* package */ IvyScriptValidationResult validate(String rawScript)
  {
    //remove surrounding "$" or "%"
    boolean expressionFound = MacroUtil.isExpression(rawScript);
    if (expressionFound)
    {
      // Unlike the expander, it drops only the marker and does not trim, so positions in the
      // result stay aligned with the one-character offset the caller adds.
      rawScript = rawScript.substring(1);
      if (rawScript.length() > 0)
      {
        if (MACRO_POSTFIX_EXPR_TOLERATED == rawScript.charAt(rawScript.length() - 1)) // allow trailing symbol ...
        {
          rawScript = rawScript.substring(0, rawScript.length() - 1);
        }
      }
    }

    EmbeddedScriptExpander.LOGGER.debug("Script to exec: {0}, {1}", expressionFound, rawScript);
    IvyScriptValidationResult result = validator.validateValueAndAnalyseDependencies(rawScript);
    // Runs after validation and swallows any failure, so an invalid scriptlet still returns its
    // validation result.
    updateScriptContext(rawScript);
    return result;
  }

  private void updateScriptContext(String rawScript)
  {
    try
    {
      ctxt.executeScript(rawScript);
    }
    catch (Throwable throwable)
    {
      // ignore script context update failure
    }
  }
}
