package ch.veltavan.util;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats Java type names for display.
 */
public final class TypeFormatUtil
{
  /**
   * The optional package prefix is skipped, group 1 is the simple name, and group 3 is everything
   * inside the outer angle brackets.
   */
  private static final Pattern TYPE_PATTERN = Pattern.compile("(?:(?:\\w+\\.)+)?(\\w+)(\\<(.+)\\>)?");

  private TypeFormatUtil()
  {
  }

  /**
   * @return the type name without packages, also in its generic arguments, e.g.
   *         <code>List&lt;String&gt;</code> for <code>java.util.List&lt;java.lang.String&gt;</code>;
   *         a name the pattern does not take, such as <code>java.lang.String[]</code>, keeps only
   *         the text after its last dot
   */
  public static String getSimpleTypeName(String typeSig)
  {
    Matcher matcher = TYPE_PATTERN.matcher(typeSig);
    if (!matcher.matches())
    {
      return typeSig.substring(typeSig.lastIndexOf('.') + 1);
    }
    StringBuilder builder = new StringBuilder(matcher.group(1));
    String genericPart = matcher.group(3);
    if (genericPart != null)
    {
      builder.append('<');
      StringTokenizer arguments = new StringTokenizer(genericPart, ",<>", true);
      StringBuilder argument = new StringBuilder();
      int depth = 0;
      while (arguments.hasMoreTokens())
      {
        String token = arguments.nextToken();
        if (token.equals(",") && depth == 0)
        {
          builder.append(getSimpleTypeName(argument.toString().trim()));
          builder.append(',');
          argument.setLength(0);
          continue;
        }
        if (token.equals("<"))
        {
          depth++;
        }
        else if (token.equals(">"))
        {
          depth--;
        }
        argument.append(token);
      }
      builder.append(getSimpleTypeName(argument.toString().trim()));
      builder.append('>');
    }
    return builder.toString();
  }
}
