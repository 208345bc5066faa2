package ch.veltavan.ivy.macroexpandbridge;

/** 
 * IMacroExpandBridge ensures the connection to the ivy macro expansion mechanism.
 */
public interface IMacroExpandBridge
{
  /**
   * Expand the given string into all known contained variables like ${...}
   * @param str the given string
   * @return the expanded string
   */
  public String macroExpand(String str);
  
  /**
   * Escape the given string for the macro expansion.
   * @param str the given variable string
   * @return the string with all references escaped
   */
  public String macroEscape(String str);
  
  /**
   * Unescape the given string.
   * @param str the string
   * @return the unescaped string
   */
  public String macroUnescape(String str);
}
