// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.validation.internal.appconfig;

/** Helpers for checking values of the application configuration. */
public final class AppConfigValidationUtil
{
  private AppConfigValidationUtil()
  {
  }

  /** the expression inside #{...} or ${...}; its text is null when the text is no such expression */
  public static ELResultWrapper extractELExpression(String text)
  {
    if (text == null)
    {
      return new ELResultWrapper(null);
    }
    String trimmed = text.trim();
    if ((trimmed.startsWith("#{") || trimmed.startsWith("${")) && trimmed.endsWith("}"))
    {
      return new ELResultWrapper(trimmed.substring(2, trimmed.length() - 1));
    }
    return new ELResultWrapper(null);
  }

  /** What extractELExpression found: the text of the expression, or null. */
  public static final class ELResultWrapper
  {
    private final String elText;

    ELResultWrapper(String elText)
    {
      this.elText = elText;
    }

    public String getElText()
    {
      return elText;
    }
  }
}
