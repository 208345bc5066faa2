/*
 * Supplies the Maven preference defaults when the platform asks for default preferences,
 * delegating to MavenPreferences.initDefaults.
 */
package ch.veltavan.ivy.designer.preferences.maven;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class MavenPreferenceInitializer extends AbstractPreferenceInitializer
{

  @Override
  public void initializeDefaultPreferences()
  {
    MavenPreferences.initDefaults();
  }

}
