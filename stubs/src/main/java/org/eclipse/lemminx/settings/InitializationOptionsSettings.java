// Stand-in for org.eclipse.lemminx.settings.InitializationOptionsSettings of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.settings;

/** The initialization options that a client sends with initialize. */
public class InitializationOptionsSettings
{
  private Object settings;

  public Object getSettings()
  {
    return settings;
  }

  public void setSettings(Object settings)
  {
    this.settings = settings;
  }
}
