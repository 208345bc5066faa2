package ch.veltavan.ivy.htmldialog.internal;

/**
 * Escaping of texts written into HTML pages.
 */
public final class XmlUtil
{
  private XmlUtil()
  {
  }

  /**
   * Appends the text to the builder with the characters that have a meaning in HTML (&amp;, &lt;,
   * &gt;, &quot; and &#39;) escaped as entities. A null text appends nothing.
   */
  public static void escapeHtml(String text, StringBuilder builder)
  {
    if (text == null)
    {
      return;
    }
    for (int pos = 0; pos < text.length(); pos++)
    {
      char ch = text.charAt(pos);
      switch (ch)
      {
        case '&':
          builder.append("&amp;");
          break;
        case '<':
          builder.append("&lt;");
          break;
        case '>':
          builder.append("&gt;");
          break;
        case '"':
          builder.append("&quot;");
          break;
        case '\'':
          builder.append("&#39;");
          break;
        default:
          builder.append(ch);
      }
    }
  }
}
