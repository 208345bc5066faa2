/*
 * Validates scriptlets one at a time in template order and executes each after checking it, so
 * later scriptlets are validated against the state that earlier ones leave in the shared
 * MacroContext.
 */
package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;

class InternalScriptValidator {

  private final MacroContext ctxt;
  private final IvyScriptValidator validator;

  InternalScriptValidator(MacroContext ctxt) {
    this.ctxt = ctxt;
    validator = new IvyScriptValidator(ctxt.engine, ctxt.context);
  }

  private static final char MACRO_POSTFIX_EXPR_TOLERATED = ';';

  IvyScriptValidationResult validate(String rawScript) {
    boolean expressionFound = MacroUtil.isExpression(rawScript);
    if (expressionFound) {
      // Only the '=' is cut, with no trimming, and one trailing ';' is tolerated, e.g. "=x;"
      // validates "x".
      rawScript = rawScript.substring(1);
      if ((rawScript.length() > 0) && (MACRO_POSTFIX_EXPR_TOLERATED == rawScript.charAt(rawScript.length() - 1))) {
        rawScript = rawScript.substring(0, rawScript.length() - 1);
      }
    }

    EmbeddedScriptExpander.LOGGER.debug("Script to exec: {0}, {1}", expressionFound, rawScript);

    IvyScriptValidationResult result = validator.validateValueAndAnalyseDependencies(rawScript);
    // update the script context to include last valid state
    updateScriptContext(rawScript);
    return result;
  }

  private void updateScriptContext(String rawScript) {
    // Catching Throwable keeps the validation loop going past scriptlets that fail to execute.
    try {
      ctxt.executeScript(rawScript);
    } catch (Throwable ex) {
      // ignored: problems are reported by the validation result
    }
  }

}
