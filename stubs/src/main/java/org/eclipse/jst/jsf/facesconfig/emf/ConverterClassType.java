// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

/** The text of a {@code <converter-class>} element of a faces-config. */
public class ConverterClassType
{
  private String textContent;

  public String getTextContent()
  {
    return textContent;
  }

  public void setTextContent(String textContent)
  {
    this.textContent = textContent;
  }

  @Override
  public String toString()
  {
    return textContent;
  }
}
