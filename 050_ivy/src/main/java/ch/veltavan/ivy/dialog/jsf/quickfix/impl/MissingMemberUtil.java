/*
 * String helpers that pull the EL expression enclosing a marked range out of file text and cut
 * call parameters off it.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix.impl;

import org.apache.commons.lang3.StringUtils;

public class MissingMemberUtil
{
  public static String extractEl(String fileContent, int charStart, int charEnd)
  {
    String el = StringUtils.substring(fileContent, charStart, charEnd);
    int elEnd = StringUtils.indexOf(fileContent, '}', charEnd);
    int elStart = StringUtils.lastIndexOf(fileContent, '{', charStart + 1);
    if (elEnd >= 0 && elStart >= 0)
    {
      int elWrongStart = StringUtils.indexOf(fileContent, '{', charEnd);
      // A '{' between the range end and the next '}' means the range is not inside a single EL
      // body, so null is returned.
      if (elWrongStart != -1 && elWrongStart < elEnd)
      {
        return null;
      }
      // For "#{bean.do ( x )}" with range 7..9, the braces are at 1 and 15, which yields
      // "bean.do(x)".
      el = StringUtils.substring(fileContent, elStart + 1, elEnd);
      return StringUtils.deleteWhitespace(el);
    }
    return null;
  }

  public static String stripMethodParameters(String el)
  {
    return StringUtils.substringBefore(el, "(");
  }

}
