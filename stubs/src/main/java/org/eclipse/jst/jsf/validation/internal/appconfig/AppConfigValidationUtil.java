// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.validation.internal.appconfig;

/** Helpers for checking values of the application configuration. */
public final class AppConfigValidationUtil
{
  private AppConfigValidationUtil()
  {
  }

  /** the expression inside #{...} or ${...}, or null when the text is no such expression */
  public static String extractELExpression(String text)
  {
    if (text == null)
    {
      return null;
    }
    String trimmed = text.trim();
    if ((trimmed.startsWith("#{") || trimmed.startsWith("${")) && trimmed.endsWith("}"))
    {
      return trimmed.substring(2, trimmed.length() - 1);
    }
    return null;
  }
}
