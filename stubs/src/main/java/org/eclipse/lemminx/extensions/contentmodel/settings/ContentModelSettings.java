// Stand-in for org.eclipse.lemminx.extensions.contentmodel.settings.ContentModelSettings of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.settings;

/** The content model settings: the XML catalogs that map namespaces to grammars. */
public class ContentModelSettings
{
  private String[] catalogs;

  public String[] getCatalogs()
  {
    return catalogs;
  }

  public void setCatalogs(String[] catalogs)
  {
    this.catalogs = catalogs;
  }
}
