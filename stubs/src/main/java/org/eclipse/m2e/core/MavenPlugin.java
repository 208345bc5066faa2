// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core;

import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.embedder.IMavenConfiguration;
import org.eclipse.m2e.core.internal.MavenPluginActivator;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;
import org.eclipse.m2e.core.project.IProjectConfigurationManager;
import org.eclipse.m2e.core.repository.IRepositoryRegistry;

/** Entry to the services of the Maven integration. */
public final class MavenPlugin
{
  private MavenPlugin()
  {
  }

  public static IMaven getMaven()
  {
    return MavenPluginActivator.getDefault().getMaven();
  }

  public static IMavenConfiguration getMavenConfiguration()
  {
    return MavenPluginActivator.getDefault().getMavenConfiguration();
  }

  public static IMavenProjectRegistry getMavenProjectRegistry()
  {
    return MavenPluginActivator.getDefault().getMavenProjectManager();
  }

  public static IProjectConfigurationManager getProjectConfigurationManager()
  {
    return MavenPluginActivator.getDefault().getConfigurationManager();
  }

  public static IRepositoryRegistry getRepositoryRegistry()
  {
    return MavenPluginActivator.getDefault().getRepositoryRegistry();
  }
}
