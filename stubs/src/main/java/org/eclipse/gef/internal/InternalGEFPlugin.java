// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.internal;

import org.eclipse.core.runtime.Preferences;

/**
 * The framework's plug-in, reduced to its preferences (e.g. the flyout palette's state). Outside
 * OSGi there is no bundle to store them in, so they are kept in memory for the session.
 */
@SuppressWarnings("deprecation")
public class InternalGEFPlugin
{
  private static InternalGEFPlugin instance;

  private final Preferences preferences = new Preferences();

  public static synchronized InternalGEFPlugin getDefault()
  {
    if (instance == null)
    {
      instance = new InternalGEFPlugin();
    }
    return instance;
  }

  public Preferences getPluginPreferences()
  {
    return preferences;
  }
}
