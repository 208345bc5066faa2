package ch.veltavan.ivy.macro;

/**
 * A macro expander that knows the context (request or script context) the macros are evaluated in.
 */
public interface IStatefulMacroExpander
{
  /**
   * @param stringToExpand text with macros
   * @return the expanded text
   * @throws MacroException if a macro cannot be expanded
   */
  public String expandMacros(String stringToExpand) throws MacroException;

  /**
   * Expands the macros while the results are rendered for the given mime type (e.g. "text/html").
   *
   * @param stringToExpand text with macros
   * @param mimeType the mime type of the text
   * @return the expanded text
   * @throws MacroException if a macro cannot be expanded
   */
  public String expandMacros(String stringToExpand, String mimeType) throws MacroException;
}
