/*
 * Signals a layout tag whose argument count doesn't fit its kind. It carries the offending token
 * and, when the three-argument constructor is used, the raw text between the parentheses; both
 * getters are package-private.
 */
package ch.veltavan.ivy.htmldialog.page.layout;

import ch.veltavan.util.IvyException;

public class LayoutParserException
  extends IvyException
{
  private static final long serialVersionUID = 1L;
  private LayoutToken token;
  private String parameterString;

  public LayoutParserException(LayoutToken _token, String message)
  {
    super(message);
    this.token = _token;
  }

  public LayoutParserException(LayoutToken _token, String _parameterString, String message)
  {
    super(message);
    this.parameterString = _parameterString;
    this.token = _token;
  }

  String getParameterString()
  {
    return parameterString;
  }

  LayoutToken getToken()
  {
    return token;
  }
}
