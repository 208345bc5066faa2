/*
 * Holds one parsed layout tag: its kind and its quoted argument values in order. The constructor
 * is package-private.
 */
package ch.veltavan.ivy.htmldialog.page.layout;

import java.util.List;

public class LayoutToken
{
  private LayoutTokenType type;
  private List<String> parameters;

  LayoutToken(LayoutTokenType _type, List<String> _parameters)
  {
    this.type = _type;
    this.parameters = _parameters;
  }

  public List<String> getParameters()
  {
    return parameters;
  }

  public LayoutTokenType getType()
  {
    return type;
  }
}
