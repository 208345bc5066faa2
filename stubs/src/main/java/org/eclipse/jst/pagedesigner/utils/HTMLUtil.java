// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.utils;

/** HTML text helpers. */
public final class HTMLUtil
{
  private HTMLUtil()
  {
  }

  /** whether the character is HTML white space (space, tab, line feed, form feed, carriage return) */
  public static boolean isHTMLWhitespace(char ch)
  {
    return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\f' || ch == '\r';
  }

  /** whether the text holds HTML white space only */
  public static boolean isHTMLWhitespaceString(String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      if (!isHTMLWhitespace(text.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }
}
