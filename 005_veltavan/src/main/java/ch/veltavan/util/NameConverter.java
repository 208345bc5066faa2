package ch.veltavan.util;

/**
 * Converts names, e.g. of process elements, into other forms.
 */
public final class NameConverter
{
  private NameConverter()
  {
  }

  /**
   * @return the name with every whitespace character (tab, line break, ...) replaced by a blank;
   *         null for null
   */
  public static String whitespace2Blank(String name)
  {
    if (name == null)
    {
      return null;
    }
    StringBuilder result = new StringBuilder(name.length());
    for (int pos = 0; pos < name.length(); pos++)
    {
      char ch = name.charAt(pos);
      result.append(Character.isWhitespace(ch) ? ' ' : ch);
    }
    return result.toString();
  }

  /**
   * @return a Java identifier made from the name: characters that may not stand in an identifier
   *         are left out, and a '_' is put in front if the rest does not start like an identifier
   *         (or is empty), e.g. "My Process" gives "MyProcess" and "1st" gives "_1st"
   */
  public static String makeIdentifier(String name)
  {
    StringBuilder result = new StringBuilder();
    if (name != null)
    {
      for (int pos = 0; pos < name.length(); pos++)
      {
        char ch = name.charAt(pos);
        if (Character.isJavaIdentifierPart(ch) && !Character.isIdentifierIgnorable(ch))
        {
          result.append(ch);
        }
      }
    }
    if (result.isEmpty() || !Character.isJavaIdentifierStart(result.charAt(0)))
    {
      result.insert(0, '_');
    }
    return result.toString();
  }
}
