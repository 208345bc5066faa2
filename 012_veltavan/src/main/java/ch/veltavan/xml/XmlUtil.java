package ch.veltavan.xml;

/**
 * Escaping of texts written into HTML or XML pages: the characters that have a meaning in markup
 * (&amp;, &lt;, &gt;, &quot; and &#39;) are written as entities.
 */
public final class XmlUtil
{
  private static final String LINE_BREAK = "<br/>";

  private XmlUtil()
  {
  }

  /**
   * @return the text with the markup characters escaped, or null if the text is null
   */
  public static String escapeHtml(String text)
  {
    if (text == null)
    {
      return null;
    }
    StringBuilder builder = new StringBuilder(text.length() + 16);
    appendEscaped(text, builder);
    return builder.toString();
  }

  /**
   * Appends the text with the markup characters escaped to the buffer. A null text appends
   * nothing.
   */
  public static void escapeHtml(String text, StringBuffer buffer)
  {
    if (text == null)
    {
      return;
    }
    appendEscaped(text, buffer);
  }

  /**
   * Escapes the text like {@link #escapeHtml(String)} and then writes each line break (\r\n, \r or
   * \n) as an HTML line break element.
   *
   * @return the converted text, or null if the text is null
   */
  public static String escapeHtmlAndConvertNewline(String text)
  {
    String escaped = escapeHtml(text);
    if (escaped == null)
    {
      return null;
    }
    return escaped.replace("\r\n", LINE_BREAK).replace("\r", LINE_BREAK).replace("\n", LINE_BREAK);
  }

  private static void appendEscaped(String text, StringBuilder out)
  {
    for (int pos = 0; pos < text.length(); pos++)
    {
      out.append(escape(text.charAt(pos)));
    }
  }

  private static void appendEscaped(String text, StringBuffer out)
  {
    for (int pos = 0; pos < text.length(); pos++)
    {
      out.append(escape(text.charAt(pos)));
    }
  }

  private static CharSequence escape(char ch)
  {
    switch (ch)
    {
      case '&':
        return "&amp;";
      case '<':
        return "&lt;";
      case '>':
        return "&gt;";
      case '"':
        return "&quot;";
      case '\'':
        return "&#39;";
      default:
        return String.valueOf(ch);
    }
  }
}
