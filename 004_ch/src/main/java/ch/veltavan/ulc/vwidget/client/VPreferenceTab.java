/*
 * A JYPreferencesPanel that keeps its tab name in fName, while setPreferenceTabName always resets
 * the component name to "JYPreferencesPanel".
 */
package ch.veltavan.ulc.vwidget.client;

import de.javasoft.swing.JYPreferencesPanel;

public class VPreferenceTab extends JYPreferencesPanel
{
  private String fName;

  public VPreferenceTab()
  {
    super();
    updateUI();
  }

  @SuppressWarnings("javadoc")
  public String getPreferenceTabName()
  {
    return fName;
  }

  @SuppressWarnings("javadoc")
  public void setPreferenceTabName(String pName)
  {
    fName = pName;
    super.setName("JYPreferencesPanel");
  }
}
