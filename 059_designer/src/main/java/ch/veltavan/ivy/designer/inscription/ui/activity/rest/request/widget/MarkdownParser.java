/*
 * Turns a small markdown subset into HTML: the input is HTML-escaped first, then line breaks
 * become <br/> and links become anchors. Blank input is returned unchanged.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class MarkdownParser
{
  public static String toHtml(String md)
  {
    if (StringUtils.isBlank(md))
    {
      return md;
    }
    @SuppressWarnings("deprecation")
    String escaped = StringEscapeUtils.escapeHtml4(md);
    String html = escaped
      .replaceAll("\n", "<br/>")
      .replaceAll("\\[(\\w+)\\]\\(([^\\)]*)\\)", "<a href=\"$2\">$1</a>");
    return html;
  }
}
