/*
 * Lists the layout tag kinds; getType matches the lowercase constant name exactly and returns null
 * for any other string.
 */
package ch.veltavan.ivy.htmldialog.page.layout;

public enum LayoutTokenType
{
  CONTENT, PANEL, STYLE;

  public static LayoutTokenType getType(String typeString)
  {
    for (LayoutTokenType type : values())
    {
      if (type.name().toLowerCase().equals(typeString))
      {
        return type;
      }
    }
    return null;
  }
}
