// Stand-in for org.eclipse.lemminx.settings.AllXMLSettings of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.settings;

/** The settings under the "xml" key of the initialization options. */
public class AllXMLSettings
{
  private Object xml;

  public Object getXml()
  {
    return xml;
  }

  public void setXml(Object xml)
  {
    this.xml = xml;
  }
}
