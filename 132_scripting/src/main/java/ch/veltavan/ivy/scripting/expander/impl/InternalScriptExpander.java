/*
 * Runs one scriptlet for EmbeddedScriptExpander and turns it into output text. A leading '=' marks
 * an expression: its markers are stripped, the script runs in the shared MacroContext, and the
 * result is formatted and cleared of a duplicated html wrapper. Other scriptlets run only for
 * their effects.
 */
package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;

/**
 * The engine of the Script expansion.
 * 
 */
class InternalScriptExpander {

    private final MacroContext ctxt;

    public InternalScriptExpander(MacroContext ctxt) {
        this.ctxt = ctxt;
    }

    public String expand(String rawScript)
            throws IvyScriptRuntimeException, IvyScriptParserException {
        boolean expressionFound = MacroUtil.isExpression(rawScript);
        if (expressionFound) {
            rawScript = stripSurroundingExpressionChar(rawScript);
        }

        EmbeddedScriptExpander.LOGGER.debug("Script to exec: {0}, {1}", expressionFound, rawScript);

        Object scriptResult = executeScript(rawScript);

        if (!expressionFound) {
            return ""; // plain scripts are executed but produce no output
        }

        String expandedText = toExpandedText(scriptResult);
        return HtmlTagRemover.removeDuplicatedHtmlTags(ctxt.template, expandedText);
    }

    /**
     * "= name =" becomes "name ": the leading '=' is cut, the spaces are trimmed, then one
     * trailing '=' is removed, which leaves any space that stood before it.
     */
    private static String stripSurroundingExpressionChar(String rawScript) {
        rawScript = rawScript.substring(1).trim(); // remove the leading '=' and spaces
        if ((rawScript.length() > 0) && ('=' == rawScript.charAt(rawScript.length() - 1))) {
            rawScript = rawScript.substring(0, rawScript.length() - 1);
        }
        return rawScript;
    }

    /**
     * Logs parse and runtime failures together with the failing script, then rethrows them
     * unchanged to the caller.
     */
    private Object executeScript(String rawScript)
            throws IvyScriptRuntimeException, IvyScriptParserException {
        try {
            return ctxt.executeScript(rawScript);
        } catch (IvyScriptRuntimeException ex) {
            EmbeddedScriptExpander.LOGGER.error("Invalid macro syntax, EXECUTION of script failed: {0} \nInvalid macro was: {1}",
                    ex, rawScript, ctxt.template);
            throw ex;
        } catch (IvyScriptParserException ex) {
            EmbeddedScriptExpander.LOGGER.error("Invalid macro syntax, PARSE of script failed: {0} \nInvalid macro was: {1}",
                    ex, rawScript, ctxt.template);
            throw ex;
        }
    }

    private static String toExpandedText(Object scriptResult) {
        var objectEnvironment = IIvyScriptObjectEnvironment.current();
        // Without a current object environment, this falls back to toString of the result ("" for null).
        if (objectEnvironment != null) {
            return objectEnvironment.format(null, scriptResult);
        }
        return scriptResult == null ? "" : scriptResult.toString();
    }

    /**
     * utility HTML tag remover.
     */
    private static class HtmlTagRemover {

        private static final String START = "<html>";
        private static final String END = "</html>";

        /**
         * Cuts the outer <html> and </html> when both the template and the expanded text are
         * wrapped in them, so the output does not nest a second html element. Example: "
         * <HTML>hi</HTML> " trims to 15 chars, and substring(6, 8) yields "hi".
         */
        static String removeDuplicatedHtmlTags(String template, String expandedText) {
            if (isInHtmlElement(template) && isInHtmlElement(expandedText)) {
                String trimmedText = expandedText.trim();
                expandedText = trimmedText.substring(START.length(), trimmedText.length() - END.length());
            }
            return expandedText;
        }

        private static boolean isInHtmlElement(String text) {
            // The check ignores case and surrounding whitespace; the cut above relies on the
            // trimmed original having the same length as this lowered copy.
            String textLower = text.trim().toLowerCase();
            if (textLower.startsWith(START) && textLower.endsWith(END)) {
                return true;
            }
            return false;
        }
    }
}
