/*
 * Immutable value pairing an icon's name with its CSS class for HTML and its CSS class for JSF,
 * each set once by the package-private constructor.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon;

final class Icon
{
  private final String name;
  private final String htmlCssClass;
  private final String jsfCssClass;

  Icon(String name, String htmlCssClass, String jsfCssClass)
  {
    this.name = name;
    this.htmlCssClass = htmlCssClass;
    this.jsfCssClass = jsfCssClass;
  }

  String name()
  {
    return name;
  }

  String htmlCssClass()
  {
    return htmlCssClass;
  }

  String jsfCssClass()
  {
    return jsfCssClass;
  }

}
