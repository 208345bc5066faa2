package ch.veltavan.ivy.macro;

import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for texts with macros ({@code <%= ... %>}).
 */
public final class MacroUtil
{
  private static final String MACRO_START = "<%";

  /**
   * An escaped macro start: the macro parser finds no {@code <%} in it, so the text is not expanded.
   */
  private static final String ESCAPED_MACRO_START = "<\\%";

  private MacroUtil()
  {
  }

  /**
   * Escapes the macro start tags of a text (e.g. of a value a user entered), so that expanding
   * macros leaves the text as it is. {@link #unescapeMacros(String)} restores it.
   *
   * @param text a text, may be null
   * @return the text with every {@code <%} replaced by {@code <\%}
   */
  public static String escapeMacros(String text)
  {
    return StringUtils.replace(text, MACRO_START, ESCAPED_MACRO_START);
  }

  /**
   * Reverses {@link #escapeMacros(String)}.
   *
   * @param text a text, may be null
   * @return the text with every {@code <\%} replaced by {@code <%}
   */
  public static String unescapeMacros(String text)
  {
    return StringUtils.replace(text, ESCAPED_MACRO_START, MACRO_START);
  }

  /**
   * @param text a text with macros
   * @param replacement the text that replaces each macro (tags included)
   * @return the text with every macro replaced
   */
  public static String replaceMacros(String text, String replacement)
  {
    return EmbeddedScriptExpanderFactory.createExpander().replaceEmbeddedScriptsWith(text, replacement);
  }
}
