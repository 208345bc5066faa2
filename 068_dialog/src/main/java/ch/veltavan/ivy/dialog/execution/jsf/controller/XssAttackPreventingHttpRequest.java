package ch.veltavan.ivy.dialog.execution.jsf.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request of a JSF view whose URI, URL and query string never hold the characters that start markup
 * or end an attribute value (<code>&lt; &gt; " '</code>): they are percent-encoded. JSF writes the
 * request URI into the pages it renders (e.g. as form action), so a crafted link could otherwise
 * inject markup or script into the page.
 */
public class XssAttackPreventingHttpRequest extends HttpServletRequestWrapper
{
  public XssAttackPreventingHttpRequest(HttpServletRequest request)
  {
    super(request);
  }

  @Override
  public String getRequestURI()
  {
    return encodeUnsafeCharacters(super.getRequestURI());
  }

  @Override
  public StringBuffer getRequestURL()
  {
    StringBuffer url = super.getRequestURL();
    if (url == null)
    {
      return null;
    }
    return new StringBuffer(encodeUnsafeCharacters(url.toString()));
  }

  @Override
  public String getQueryString()
  {
    return encodeUnsafeCharacters(super.getQueryString());
  }

  private static String encodeUnsafeCharacters(String value)
  {
    if (value == null)
    {
      return null;
    }
    StringBuilder builder = new StringBuilder(value.length());
    for (int pos = 0; pos < value.length(); pos++)
    {
      char ch = value.charAt(pos);
      switch (ch)
      {
        case '<':
          builder.append("%3C");
          break;
        case '>':
          builder.append("%3E");
          break;
        case '"':
          builder.append("%22");
          break;
        case '\'':
          builder.append("%27");
          break;
        default:
          builder.append(ch);
      }
    }
    return builder.toString();
  }
}
