// Stand-in for org.eclipse.lemminx.extensions.contentmodel.settings.XMLValidationSettings of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.settings;

/** The validation settings handed to diagnostics participants. */
public class XMLValidationSettings
{
  private boolean enabled = true;

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
