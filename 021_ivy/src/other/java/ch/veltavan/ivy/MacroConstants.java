/*
 * Delimiters for macros of the form "<% ... %>". MACRO_EXPR_PREFIX joins to "<%=", and each
 * escaped form inserts an underscore inside its delimiter.
 */
package ch.veltavan.ivy;

public class MacroConstants
{
  public static final String MACRO_PREFIX = "<%";
  public static final String MACRO_PREFIX_ESCAPED = "<_%";
  public static final char MACRO_EXPR_CHAR = '=';
  public static final String MACRO_EXPR_PREFIX = MACRO_PREFIX + MACRO_EXPR_CHAR;
  public static final String MACRO_POSTFIX = "%>";
  public static final String MACRO_POSTFIX_ESCAPED = "%_>";

  private MacroConstants()
  {
  }
}
