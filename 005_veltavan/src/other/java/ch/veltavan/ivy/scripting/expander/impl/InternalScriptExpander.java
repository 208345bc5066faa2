package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;

/**
 * For internal usage only: An internal handler for expanding single scriptlets
 *
 */
/* package */ class InternalScriptExpander
{
  private final MacroContext ctxt;

  public InternalScriptExpander(MacroContext ctxt)
  {
    this.ctxt = ctxt;
  }

  /**
   * @param rawScript - stripped scriptlet 
   * @return expanded script
   */
  public String expand(String rawScript)
      throws IvyScriptRuntimeException, IvyScriptParserException
  {
    //remove surrounding "$" or "%"
    boolean expressionFound = MacroUtil.isExpression(rawScript);
    if (expressionFound)
    {
      rawScript = stripSurroundingExpressionChar(rawScript);
    }

    EmbeddedScriptExpander.LOGGER.debug("Script to exec: {0}, {1}", expressionFound, rawScript);

    // execute script expression
    Object scriptResult = executeScript(rawScript);
    // Non-expression scriptlets run only for their side effects and add nothing to the output.
    if (!expressionFound)
    {
      return "";
    }

    // print object to string
    String expandedText = toExpandedText(scriptResult);
    // An HTML value inserted into an HTML template would otherwise nest a second html element.
    return HtmlTagRemover.removeDuplicatedHtmlTags(ctxt.template, expandedText);
  }

  private static String stripSurroundingExpressionChar(String rawScript)
  {
    // Drops the leading marker character and surrounding blanks, then one trailing ';'. "$ x ;"
    // becomes "x ".
    rawScript = rawScript.substring(1).trim();
    if (rawScript.length() > 0)
    {
      if (';' == rawScript.charAt(rawScript.length() - 1)) // allow trailing symbol ...
      {
        rawScript = rawScript.substring(0, rawScript.length() - 1);
      }
    }
    return rawScript;
  }

  private Object executeScript(String rawScript) throws IvyScriptRuntimeException, IvyScriptParserException
  {
    try
    {
      return ctxt.executeScript(rawScript);
    }
    catch (IvyScriptRuntimeException ex)
    {
      EmbeddedScriptExpander.LOGGER.error("Invalid macro syntax, EXECUTION of script failed: {0} \nInvalid macro was: {1}", ex,
          rawScript, ctxt.template);
      // Logged here with the failing script, then rethrown so the whole expansion fails.
      throw ex;
    }
    catch (IvyScriptParserException ex)
    {
      EmbeddedScriptExpander.LOGGER.error("Invalid macro syntax, PARSE of script failed: {0} \nInvalid macro was: {1}", ex,
          rawScript, ctxt.template);
      throw ex;
    }
  }

  private static String toExpandedText(Object scriptResult)
  {
    // Uses the environment's formatting when one is present, otherwise plain toString() ("" for null).
    IIvyScriptObjectEnvironment objectEnvironment = IIvyScriptObjectEnvironment.current();
    if (objectEnvironment != null)
    {
      return objectEnvironment.format(null, scriptResult);
    }
    return scriptResult == null ? "" : scriptResult.toString();
  }

  /**
   * Removes the html tags of an expanded text that is inserted into an html template.
   */
  private static class HtmlTagRemover
  {
    private final static String START = "<html>";
    private final static String END = "</html>";

    static String removeDuplicatedHtmlTags(String template, String expandedText)
    {
      if (isInHtmlElement(template) && isInHtmlElement(expandedText))
      {
        // the tag check ignores surrounding whitespace, so the cut must too
        expandedText = expandedText.trim();
        // Cuts by tag length, 6 for the start and 7 for the end. "<HTML>x</HTML>" becomes "x",
        // because the check above ignores case.
        expandedText = expandedText.substring(START.length(), expandedText.length() - END.length());
      }
      return expandedText;
    }

    private static boolean isInHtmlElement(String text)
    {
      String textLower = text.trim().toLowerCase();
      if (textLower.startsWith(START) && textLower.endsWith(END))
      {
        return true;
      }
      return false;
    }
  }
}
