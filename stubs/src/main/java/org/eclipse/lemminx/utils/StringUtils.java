// Stand-in for org.eclipse.lemminx.utils.StringUtils of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.utils;

public class StringUtils
{
  public static boolean isQuote(char c)
  {
    return c == '"' || c == '\'';
  }
}
