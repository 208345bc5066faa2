/*
 * Static helpers that add or strip JSF EL markers of the form #{...} around plain strings, and
 * that format an optional key="value" attribute.
 */
package ch.veltavan.ivy.dialog.form.jsf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElExpressionUtil
{
  /**
   * Group 1 is the text between #{ and the first following closing brace; for "a #{x.y} b" it
   * captures x.y.
   */
  private static final Pattern EL_PATTERN = Pattern.compile("\\#\\{([^}]+)\\}");

  public static String wrapInEl(String value)
  {
    return "#{" + value + "}";
  }

  public static boolean containsEl(String value)
  {
    if (value == null)
    {
      return false;
    }
    return EL_PATTERN.matcher(value).find();
  }

  public static String unwrapEl(String value)
  {
    if (value == null)
    {
      return null;
    }

    Matcher matcher = EL_PATTERN.matcher(value);
    StringBuffer sb = new StringBuffer();

    while (matcher.find())
    {
      String inner = matcher.group(1);
      // quoteReplacement keeps any $ or backslash in the expression literal instead of reading it
      // as a group reference; "Hi #{user.name}!" becomes "Hi user.name!".
      matcher.appendReplacement(sb, Matcher.quoteReplacement(inner));
    }

    matcher.appendTail(sb);

    return sb.toString();
  }

  public static String warpInAttr(String key, String value)
  {
    // A null or empty value yields "" so callers can concatenate without a stray attribute; ("id",
    // "a") gives id="a".
    return value != null && !value.isEmpty() ? key + "=" + "\"" + value + "\"" : "";
  }
}
