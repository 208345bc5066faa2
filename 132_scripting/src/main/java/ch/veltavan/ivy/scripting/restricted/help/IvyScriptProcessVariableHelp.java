/*
 * Keeps a static table of help texts for ivy script process variables, keyed by lowercase variable
 * name and then by HelpContext. The static initializer fills it at class load through
 * initHelpText, and the public lookup only reads it afterwards. getVariableHelpText maps numbered
 * names such as in1 to an "_x" form. It returns the text for the requested context, or the
 * variable's DEFAULT text when that context has none. Unknown names, and contexts with no text and
 * no DEFAULT entry, give null.
 */
package ch.veltavan.ivy.scripting.restricted.help;

import static ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables.*;

import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Help texts for ivy process variables
 */
public class IvyScriptProcessVariableHelp
{
  /**
   * Usage contexts that select which help text of a variable is shown.
   */
  public enum HelpContext
  {
    /**
     * Fallback key: getVariableHelpText returns this entry when the requested context has no text
     * of its own.
     */
    DEFAULT,

    /**
     * CMS-Elements showing recordset data and process data context before or behind them
     */
    CMS,
    
    /**
     * DB-Step elements showing the database access result
     */
    DB_STEP,
    
    /**
     * DB-Page elements showing the database access result
     */
    DB_PAGE,

    /**
     * Elements that call another entity
     */
    CALLER,
    
    /**
     * Start elements of a called entity
     */
    CALLEE,
    
    /**
     * Processes triggered by a user dialog event
     */
    USER_DIALOG_EVENT,
    
    /**
     * Processes of a user dialog method
     */
    USER_DIALOG_METHOD,

    /**
     * Any format code
     */
    FORMATTING,
    
    /**
     * Any user-defined help context
     */
    USER_DEFINED,
    
    /**
     * The process data at the end of a called process, to be mapped back to the caller
     */
    CALLEE_RESULT_MAPPING
    
    ;
    
  }
  
  /**
   * Pairs one help text with every context it applies to; initHelpText stores the text once per
   * listed context.
   */
  static class HelpText
  {
    HelpContext[] contexts;
    String helpText;
    
    /**
     * A text given without contexts is registered under DEFAULT only.
     */
    HelpText(String helpText)
    {
      this(helpText, HelpContext.DEFAULT);
    }
    
    /**
     * Calling this with an empty contexts array registers the text under no context at all.
     */
    HelpText(String helpText, HelpContext... contexts)
    {
      this.contexts = contexts;
      this.helpText = helpText;
    }
  }
  
  /**
   * Outer key is the lowercased variable name; the inner map goes from context to text.
   */
  private static Map<String, Map<HelpContext, String>> helptexts = new HashMap<String, Map<HelpContext, String>>();
  
  /**
   * Both tables must be filled before any lookup, which class initialization ensures.
   */
  static
  {
    initializeVariableHelpTexts();
    initializeIvyTupleFieldHelpTexts();
  }
  
  private static void initializeVariableHelpTexts()
  {
    // IN has a DEFAULT text plus three context-specific ones, so a lookup with, say, CALLER falls
    // back to "The incoming process data of this element."
    initHelpText(IN, 
        new HelpText("The incoming process data of this element."),
        new HelpText("The current process data.", HelpContext.CALLEE),
        new HelpText("The process data at the end of the process (before returning to the caller).", HelpContext.CALLEE_RESULT_MAPPING),
        new HelpText("The process data at the point of time when this CMS element is executed.", HelpContext.CMS));
    
    // A numbered name such as in3 reaches this entry only if its base name plus "_x" matches this
    // variable's lowercased name.
    initHelpText(IN_X,
        new HelpText("The incoming process data of this element on the specific input path."));
    
    initHelpText(OUT,
        new HelpText("The outgoing process data of this element."));

    initHelpText(OUT_X,
        new HelpText("The outgoing process data of this element on the specific output path."));


    initHelpText(IVY,
        new HelpText("Runtime environment of the current process. Provides access to runtime " +
        		"context with respect to the currently active project, session, task/case, etc."));

    // PARAM has no DEFAULT entry, so a lookup in any context not listed here returns null.
    initHelpText(PARAM,
        new HelpText("The parameters that are passed as input to the called entity.", HelpContext.CALLER),
        new HelpText("The parameters that were passed as input to this start element.", HelpContext.CALLEE),
        new HelpText("The arguments that were passed to this user dialog method.", HelpContext.USER_DIALOG_METHOD),
        new HelpText("The parameter of the event that triggered this process.", HelpContext.USER_DIALOG_EVENT));


    // As with PARAM, only CALLER and CALLEE lookups find a text; any other context gives null.
    initHelpText(RESULT,
        new HelpText("The result value(s) that were returned by the called entity.", HelpContext.CALLER),
        new HelpText("The result value(s) to be returned when this callable entity finishes.", HelpContext.CALLEE));
    
    initHelpText(TRIGGERED_TASK,
        new HelpText("The task that was just created by this trigger element.", HelpContext.CALLER));
    
    initHelpText(WS_RESPONSE,
        new HelpText("The result(s) of the executed webservice call.", HelpContext.CALLER));    

    initHelpText(LAST_INSERTED_ID,
        new HelpText("The id of the last record that was inserted by the previous write query.", HelpContext.DB_STEP));    

    initHelpText(INDEX,
        new HelpText("Table index of the currently selected table entry.", HelpContext.CMS));
    
    initHelpText(ORIGINAL_INDEX,
        new HelpText("Effective index of the currently selected entry of the source (without respect to the visual order, e.g. after a sorting).", HelpContext.CMS));
    
    initHelpText(RECORDSET,
        new HelpText("The result(s) of the executed database query.", HelpContext.DB_STEP),
        new HelpText("The recordset defined as data source.", HelpContext.CMS));

    initHelpText(RECORD,
        new HelpText("The currently selected record (e.g. when building the rows of a smart table).", HelpContext.CMS),
        new HelpText("The result of a query, if executed with limit = 1 (may not be initialized, if query returned empty).", HelpContext.DB_STEP),
        new HelpText("The corresponding record of the table row that was selected by the user.", HelpContext.DB_PAGE));
    
    initHelpText(LIST,
        new HelpText("The list defined as data source.", HelpContext.CMS));

    initHelpText(IT,
        new HelpText("The currently rendered element of this widget's list data source.", HelpContext.CMS));
    
    initHelpText(VALUE,
        new HelpText("The value of the currently selected field (as defined in the field column) in the data source element (i.e. record).", HelpContext.CMS), 
        new HelpText("The value to be formatted.", HelpContext.FORMATTING));
    
    initHelpText(LOCALE,
        new HelpText("The formatting locale of the current request when this format is applied.", HelpContext.FORMATTING));
    
    // Registered only under CALLEE, so EVENT has no text in any other context.
    initHelpText(EVENT, 
        new HelpText("The event that triggered this process; should be casted to a more specific event type." +
        		"", 
        		HelpContext.CALLEE));
    
    // The text carries HTML markup, which callers receive unchanged.
    initHelpText(EXCEPTION,
        new HelpText("The detail message string of the exception." + 
            "<br><b>Use the variable <code>error</code> if you need more information about the error.</b>"));

    initHelpText(ERROR,
        new HelpText("Provides information about the error that has occured in the process."));
    
    initHelpText(DATA,
        new HelpText("The data object of this HTML Dialog"));    
    
  }

  /**
   * Entries for the members reachable from the ivy runtime variable, stored in the same table as
   * the process variables.
   */
  private static void initializeIvyTupleFieldHelpTexts()
  {
    initHelpText(CAL,
        new HelpText("The default business calendar."));
    
    initHelpText(REQUEST,
        new HelpText("The currently executed process request."));
    
    initHelpText(RESPONSE,
        new HelpText("The response for the currently executed request."));

    // Passing HelpContext.DEFAULT explicitly has the same effect as the one-argument HelpText
    // constructor.
    initHelpText(WF,
        new HelpText("Provides access to runtime information of the workflow subsystem " +
        		"(with respect to the current session).", 
        		HelpContext.DEFAULT));
    
    initHelpText(SESSION,
        new HelpText("Provides information about the currently active session.", 
            HelpContext.DEFAULT));
    
    initHelpText(TASK,
        new HelpText("The currently executed task.", 
            HelpContext.DEFAULT));
    
    initHelpText(CASE,
        new HelpText("The currently executed case.", 
            HelpContext.DEFAULT));    
    
    // Refers to the process variable CMS, not HelpContext.CMS.
    initHelpText(IvyScriptProcessVariables.CMS,
        new HelpText("Provides access to the content management system of the currently active project (i.e. process model version).",
        		HelpContext.DEFAULT));
    
    initHelpText(CM,
        new HelpText("Provides access to the content management.",
            HelpContext.DEFAULT));
    
    initHelpText(HTML,
            new HelpText("Provides actions within the context of the executed HTML dialog.",
                    HelpContext.DEFAULT));

    initHelpText(LOG,
        new HelpText("Provides access to the ivy logging subsystem.",
            HelpContext.DEFAULT));
    
    initHelpText(EXTENSIONS,
        new HelpText("Provides access to any extensions that are installed on the ivy Engine.",
            HelpContext.DEFAULT));
    
    initHelpText(DATACACHE,
        new HelpText("Provides access to application (global) and session (user-specific) caches.",
            HelpContext.DEFAULT));
    
    initHelpText(PERSISTENCE,
        new HelpText("Container for all configured persistence units (see persistence configuration).",
            HelpContext.DEFAULT));
    
    initHelpText(VAR,
        new HelpText("All configured variables (i.e. constants). The exact values depend on the currently active environment.",
            HelpContext.DEFAULT));
    
    initHelpText(REPO,
        new HelpText("Provides access to the Business Data Repository.",
            HelpContext.DEFAULT));
    
      
  }
  
  /**
   * Repeated calls for the same variable merge into one inner map, and a later text for a context
   * already present replaces the earlier one.
   */
  private static void initHelpText(IvyScriptProcessVariables processVariable, HelpText... helpTexts)
  {
    // Keys are lowercased here and at lookup time, so lookups ignore case.
    String variableName = processVariable.getVariableName().toLowerCase();
    Map<HelpContext, String> helpTextDefinitions = helptexts.computeIfAbsent(variableName, name -> new HashMap<>());
    for (HelpText h : helpTexts)
    {
      for (HelpContext c : h.contexts)
      {
        helpTextDefinitions.put(c, h.helpText);
      }
    }
  }
  
  private IvyScriptProcessVariableHelp()
  {}
  
  /**
   * Resolves the enum constant to its variable name and uses the string lookup.
   */
  public static String getVariableHelpText(IvyScriptProcessVariables variable, HelpContext usageContext)
  {
    return getVariableHelpText(variable.getVariableName(), usageContext);
  }
  
  /**
   * Returns null for an unknown name or when the variable has neither a text for the given context
   * nor a DEFAULT text to fall back to.
   */
  public static String getVariableHelpText(String variableName, HelpContext usageContext)
  {
    String result = null;
    // numbered variables (e.g. in1, out2) share the help text of their "_x" form
    if (endsWithNumber(variableName))
    {
      // For "out12", lastIndexOfNonDigitCharacter returns 2 (the 't'), so the base becomes "out"
      // and the key "out_x". An all-digit name like "12" becomes "" and then "_x".
      variableName = removeSuffixNumber(variableName);
      variableName = variableName + "_x";
    }
    
    // Lowercased after the suffix rewrite, so "IN2" and "in2" both become "in_x".
    Map<HelpContext, String> helptext = helptexts.get(variableName.toLowerCase());
    if (helptext != null)
    {
      // getOrDefault returns the context text if one is present, otherwise the DEFAULT text, which
      // is itself null for variables such as PARAM.
      result = helptext.getOrDefault(usageContext, helptext.get(HelpContext.DEFAULT));
    }
    return result;
  }
  
  private static boolean endsWithNumber(String variableName)
  {
    // Null, empty and blank names return false here, so charAt is never called on an empty string.
    if (StringUtils.isBlank(variableName))
    {
      return false;
    }
    return Character.isDigit(variableName.charAt(variableName.length() - 1));
  }

  private static String removeSuffixNumber(String variableName)
  {
    // -1 means the name is all digits; substring(0, 0) then yields an empty base.
    int index = lastIndexOfNonDigitCharacter(variableName);
    return variableName.substring(0, index + 1);
  }

  private static int lastIndexOfNonDigitCharacter(String variableName)
  {
    // Scans from the end and stops at the first non-digit, so inner digits such as the 2 in "a2b3"
    // are kept: that name becomes "a2b".
    for (int index = variableName.length() - 1; index >= 0; index--)
    {
      if (!Character.isDigit(variableName.charAt(index)))
      {
        return index;
      }
    }
    return -1;
  }
  
}
