/*
 * Tells expression scriptlets, whose text starts with '=', from plain ones; empty text counts as
 * plain.
 */
package ch.veltavan.ivy.scripting.expander.impl;

public class MacroUtil {

  public static boolean isExpression(String rawScript)
  {
    if ((rawScript.length() > 0) && ('=' == rawScript.charAt(0)))
    {
      return true;
    }
    return false;
  }
  
}
