/*
 * Holds help texts for process variables, keyed by lowercased variable name and then by usage
 * context, and answers lookups for a name and a context. The static initializer fills the table
 * once when the class loads, so every public lookup sees the complete table, and nothing writes to
 * it afterwards. A lookup first rewrites a name with a trailing number, such as in1, to its "_x"
 * form. It then takes the text for the exact context, or falls back to the DEFAULT text, or
 * returns null.
 */
package ch.veltavan.ivy.scripting.help;

import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IvyScriptProcessVariableHelp {

  /**
   * Usage contexts in which the same variable may carry different help. DEFAULT is the fallback
   * used when a variable has no text for the requested context.
   */
  public enum HelpContext {
    DEFAULT,
    CMS,
    DB_STEP,
    DB_PAGE,
    CALLER,
    CALLEE,
    USER_DIALOG_EVENT,
    USER_DIALOG_METHOD,
    FORMATTING,
    USER_DEFINED,
    CALLEE_RESULT_MAPPING,
    WIDGET_CONFIG,
    DATA_BINDING,
    RD_METHOD,
    RD_EVENT
  }

  /**
   * Pairs one help text with the contexts it applies to; initHelpText stores the text once per
   * listed context.
   */
  static class HelpText {
    HelpContext[] contexts;
    String helpText;

    HelpText(String helpText) {
      // Without explicit contexts, the text applies only to DEFAULT and so becomes the fallback
      // for that variable.
      this(helpText, HelpContext.DEFAULT);
    }

    /**
     * If the varargs array is empty, initHelpText's inner loop never runs and this text is stored
     * nowhere.
     */
    HelpText(String helpText, HelpContext ... contexts) {
      this.contexts = contexts;
      this.helpText = helpText;
    }
  }

  /**
   * Outer key is the lowercased variable name; inner map goes from context to HTML help text.
   */
  private static Map<String, Map<HelpContext, String>> helptexts = new HashMap<>();

  static {
    // Runs once during class initialization, before any call to getVariableHelpText can read the
    // map.
    initializeVariableHelpTexts();
  }

  /**
   * Defines the help texts of the process variables for each usage context.
   * <p>
   * Help texts must comply with the content allowed by the HTML Tooltips of the code assist.
   * </p>
   */
  private static void initializeVariableHelpTexts() {
    // IN has a DEFAULT text plus three overrides, so a lookup in, for example, the CALLER context
    // falls back to "The incoming process data of this element."
    initHelpText(IvyScriptProcessVariables.IN,
            new HelpText("The incoming process data of this element."),
            new HelpText("The current process data.", HelpContext.CALLEE),
            new HelpText("The process data at the end of the process (before returning to the caller).", HelpContext.CALLEE_RESULT_MAPPING),
            new HelpText("The process data at the point of time when this CMS element is executed.", HelpContext.CMS));

    initHelpText(IvyScriptProcessVariables.IN_X,
            new HelpText("The incoming process data of this element on the specific input path."));
    initHelpText(IvyScriptProcessVariables.OUT,
            new HelpText("The outgoing process data of this element."));
    initHelpText(IvyScriptProcessVariables.OUT_X,
            new HelpText("The outgoing process data of this element on the specific output path."));

    initHelpText(IvyScriptProcessVariables.IVY,
            new HelpText("Runtime environment of the current process. Provides access to runtime context with respect to the currently active project, session, task/case, etc."));
    // PARAM has no DEFAULT entry, so a lookup in a context not listed here, such as CMS, returns
    // null.
    initHelpText(IvyScriptProcessVariables.PARAM,
            new HelpText("The parameters that are passed as input to the called entity.", HelpContext.CALLER),
            new HelpText("The parameters that were passed as input to this start element.", HelpContext.CALLEE),
            new HelpText("The arguments that were passed to this user dialog method.", HelpContext.USER_DIALOG_METHOD),
            new HelpText("The parameter of the event that triggered this process.", HelpContext.USER_DIALOG_EVENT),
            new HelpText("The arguments that were passed to this Rich Dialog method.", HelpContext.RD_METHOD),
            new HelpText("The parameter of the event that triggered this process.", HelpContext.RD_EVENT)
            );
    initHelpText(IvyScriptProcessVariables.RESULT,
            new HelpText("The result value(s) that were returned by the called entity.", HelpContext.CALLER),
            new HelpText("The result value(s) to be returned when this callable entity finishes.", HelpContext.CALLEE));
    initHelpText(IvyScriptProcessVariables.TRIGGERED_TASK,
            new HelpText("The task that was just created by this trigger element.", HelpContext.CALLER));
    initHelpText(IvyScriptProcessVariables.WS_RESPONSE,
            new HelpText("The result(s) of the executed webservice call.", HelpContext.CALLER));

    initHelpText(IvyScriptProcessVariables.LAST_INSERTED_ID,
            new HelpText("The id of the last record that was inserted by the previous write query.", HelpContext.DB_STEP));
    initHelpText(IvyScriptProcessVariables.INDEX,
            new HelpText("Table index of the currently selected table entry.", HelpContext.CMS));
    initHelpText(IvyScriptProcessVariables.ORIGINAL_INDEX,
            new HelpText("Effective index of the currently selected entry of the source (without respect to the visual order, e.g. after a sorting).", HelpContext.CMS));

    initHelpText(IvyScriptProcessVariables.RECORDSET,
            new HelpText("The result(s) of the executed database query.", HelpContext.DB_STEP),
            new HelpText("The recordset defined as data source.", HelpContext.CMS));
    initHelpText(IvyScriptProcessVariables.RECORD,
            new HelpText("The currently selected record (e.g. when building the rows of a smart table).", HelpContext.CMS),
            new HelpText("The result of a query, if executed with limit = 1 (may not be initialized, if query returned empty).", HelpContext.DB_STEP),
            new HelpText("The corresponding record of the table row that was selected by the user.", HelpContext.DB_PAGE));

    initHelpText(IvyScriptProcessVariables.LIST,
            new HelpText("The list defined as data source.", HelpContext.CMS));
    initHelpText(IvyScriptProcessVariables.IT,
            new HelpText("The currently rendered element of this widget's list data source.", HelpContext.CMS));

    initHelpText(IvyScriptProcessVariables.VALUE,
            new HelpText("The value of the currently selected field (as defined in the field column) in the data source element (i.e. record).", HelpContext.CMS),
            new HelpText("The value to be formatted.", HelpContext.FORMATTING));
    initHelpText(IvyScriptProcessVariables.LOCALE,
            new HelpText("The formatting locale of the current request when this format is applied.", HelpContext.FORMATTING));

    initHelpText(IvyScriptProcessVariables.EVENT,
            new HelpText("The event that triggered this process; should be casted to a more specific event type.", HelpContext.CALLEE));
    // The text embeds HTML markup, which must stay within what the code assist tooltips accept.
    initHelpText(IvyScriptProcessVariables.EXCEPTION,
            new HelpText("The detail message string of the exception."
                + "<br><b>Use the variable <code>error</code> if you need more information about the error.</b>"));
    initHelpText(IvyScriptProcessVariables.ERROR,
            new HelpText("Provides information about the error that has occured in the process."));


    initHelpText(IvyScriptProcessVariables.DATA, new HelpText("The data object of this HTML Dialog"));

    initHelpText(IvyScriptProcessVariables.PANEL,
            new HelpText("The panel of this Rich Dialog.", HelpContext.DATA_BINDING));
    initHelpText(IvyScriptProcessVariables.ENTRY,
            new HelpText("The current entry of this widget's list or tree data source.", HelpContext.WIDGET_CONFIG));
    initHelpText(IvyScriptProcessVariables.NODE,
            new HelpText("The current node of this widget's tree data source.", HelpContext.WIDGET_CONFIG));
  }


  /**
   * computeIfAbsent reuses the inner map when the same variable is registered more than once. If
   * two HelpText entries name the same context, the later one overwrites the earlier.
   */
  private static void initHelpText(IvyScriptProcessVariables processVariable, HelpText ... helpTexts) {
    // Lowercasing here, together with the lowercased key in getVariableHelpText, makes name
    // lookups case-insensitive.
    String variableName = processVariable.getVariableName().toLowerCase();
    Map<HelpContext, String> helpTextDefinitions = helptexts.computeIfAbsent(variableName, name -> new HashMap<>());
    for (HelpText h : helpTexts) {
      for (HelpContext context : h.contexts) {
        helpTextDefinitions.put(context, h.helpText);
      }
    }
  }

  private IvyScriptProcessVariableHelp() {
  }

  /**
   * Helptext for process variable:
   *
   * This method is used by help text providers to get a suitable
   * tooltip or autocompletion description for the given variable
   * in the given context.
   *
   * @param variable Process variable.
   *
   * @param context The context in which the variable is used; the same variable
   * may have different help texts in different contexts.
   *
   * @return The help text corresponding to the variable (matching the given context).
   * null if no helptext for the variable name is known.
   */
  public static String getVariableHelpText(IvyScriptProcessVariables variable, HelpContext context) {
    // Delegates by name, so numbered names and context fallback are handled the same as for plain
    // strings.
    return getVariableHelpText(variable.getVariableName(), context);
  }

  /**
   * A context without its own text falls back to the DEFAULT text; null is returned only if
   * neither exists.
   */
  public static String getVariableHelpText(String variableName, HelpContext context) {
    String helpText = null;
    // numbered variables (e.g. in1) share the help text of their _x form
    if (endsWithNumber(variableName)) {
      // For "in12", lastIndexOfNonDigitCharacter returns 1, the substring is "in" and the lookup
      // key becomes "in_x". An all-digit name such as "42" yields index -1, the substring "" and
      // the key "_x".
      variableName = removeSuffixNumber(variableName);
      variableName += "_x";
    }
    // The key is lowercased here because the stored keys were lowercased in initHelpText. A name
    // not registered there yields a null map and therefore a null result.
    Map<HelpContext, String> variableHelp = helptexts.get(variableName.toLowerCase());
    if (variableHelp != null) {
      // When no text exists for the context, the DEFAULT text is used, which may itself be null if
      // the variable was registered only for specific contexts.
      helpText = variableHelp.getOrDefault(context, variableHelp.get(HelpContext.DEFAULT));
    }
    return helpText;
  }

  private static boolean endsWithNumber(String variableName) {
    // The blank guard avoids charAt(-1) on an empty string, and such names are never treated as
    // numbered.
    if (StringUtils.isBlank(variableName)) {
      return false;
    }
    // Only the last character is checked, so "in1" counts as numbered but "in1x" does not.
    return Character.isDigit(variableName.charAt(variableName.length()-1));
  }

  private static String removeSuffixNumber(String variableName) {
    // The index is that of the last non-digit, or -1 when every character is a digit. Adding one
    // gives the exclusive end of the prefix to keep.
    int index = lastIndexOfNonDigitCharacter(variableName);
    return variableName.substring(0, index+1);
  }

  private static int lastIndexOfNonDigitCharacter(String variableName) {
    // Scanning backwards stops at the first non-digit, so only the trailing run of digits is
    // skipped. For "a1b22" it returns 2, keeping "a1b".
    for (int index=variableName.length()-1; index>=0; index--) {
      char c = variableName.charAt(index);
      if (!Character.isDigit(c)) {
        return index;
      }
    }
    return -1;
  }
}
