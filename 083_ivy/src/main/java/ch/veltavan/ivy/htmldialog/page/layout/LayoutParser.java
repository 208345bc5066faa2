/*
 * Scans a layout string for "<%= ivy.panel(...) %>", "ivy.content(...)" and "ivy.style(...)" tags
 * and returns one token per tag in document order. Text outside the tags is ignored. Each tag's
 * quoted arguments are collected and their count is checked against its kind.
 */
package ch.veltavan.ivy.htmldialog.page.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutParser
{
  /**
   * Whitespace is allowed around "ivy", the dot and the parentheses. DOTALL lets a tag span lines,
   * and the lazy group stops at the first ")" that is followed by "%>". Example: '<%=
   * ivy.content("a", "b") %>' gives group 1 "content" and group 2 '"a", "b"'.
   */
  private Pattern tag = Pattern.compile("<%=\\s*ivy\\s*\\.\\s*(panel|content|style)\\s*\\((.*?)\\)\\s*%>", Pattern.DOTALL);
  /**
   * Takes each double-quoted run; there is no escaping, and unquoted words are skipped.
   */
  private Pattern parameter = Pattern.compile("\"([^\"]*)\"");
  
  private String layout;
  
  public LayoutParser(String _layout)
  {
    this.layout = _layout;
  }

  public static List<LayoutToken> parseLayout(String layout)
    throws LayoutParserException
  {
    return new LayoutParser(layout).parse();
  }
  
  /**
   * Content needs 2 parameters, panel 1 and style none. The first tag that breaks this throws, and
   * the tokens gathered so far are dropped.
   */
  public List<LayoutToken> parse()
    throws LayoutParserException
  {
    List<LayoutToken> tokens = new ArrayList<LayoutToken>();
    Matcher matcher = tag.matcher(layout);
    while (matcher.find())
    {
      LayoutToken token = new LayoutToken(LayoutTokenType.getType(matcher.group(1)), parseParameter(matcher.group(2)));
      switch (token.getType())
      {
        case CONTENT:
        {
          if (token.getParameters().size() != 2)
          {
            throw new LayoutParserException(token, matcher.group(2), "ivy.content(\"abc\", \"xyz\") must have two parameter");
          }
          break;
        }
        case PANEL:
        {
          if (token.getParameters().size() != 1)
          {
            throw new LayoutParserException(token, matcher.group(2), "ivy.panel(\"abc\") must have onw parameters");
          }
          break;
        }
        case STYLE:
        {
          if (token.getParameters().size() != 0)
          {
            throw new LayoutParserException(token, matcher.group(2), "ivy.style() must have no parameter");
          }
          break;
        }
      }
      tokens.add(token);
    }
    return tokens;
  }

  /**
   * Example: '"a", "b"' gives [a, b]; an empty or unquoted string gives an empty list.
   */
  private List<String> parseParameter(String parameterString)
  {
    List<String> parameters = new ArrayList<String>();
    Matcher matcher = parameter.matcher(parameterString);
    while (matcher.find())
    {
      parameters.add(matcher.group(1));
    }
    return parameters;
  }
}
