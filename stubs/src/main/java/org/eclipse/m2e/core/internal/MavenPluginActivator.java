// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal;

import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.embedder.IMavenConfiguration;
import org.eclipse.m2e.core.internal.embedder.MavenImpl;
import org.eclipse.m2e.core.internal.preferences.MavenConfigurationImpl;
import org.eclipse.m2e.core.internal.project.ProjectRegistryManager;
import org.eclipse.m2e.core.internal.repository.RepositoryRegistry;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;
import org.eclipse.m2e.core.project.IProjectConfigurationManager;
import org.eclipse.m2e.core.repository.IRepositoryRegistry;

/** Holds the one instance of each service of the Maven integration, made on first use. */
public class MavenPluginActivator
{
  private static volatile MavenPluginActivator instance;

  private final MavenConfigurationImpl configuration = new MavenConfigurationImpl();
  private final IMaven maven = new MavenImpl();
  private final ProjectRegistryManager projectManager = new ProjectRegistryManager(maven);
  private final IRepositoryRegistry repositoryRegistry = new RepositoryRegistry(configuration);

  public static MavenPluginActivator getDefault()
  {
    if (instance == null)
    {
      synchronized (MavenPluginActivator.class)
      {
        if (instance == null)
        {
          instance = new MavenPluginActivator();
        }
      }
    }
    return instance;
  }

  public IMaven getMaven()
  {
    return maven;
  }

  public IMavenConfiguration getMavenConfiguration()
  {
    return configuration;
  }

  public IMavenProjectRegistry getMavenProjectManager()
  {
    return projectManager;
  }

  public IProjectConfigurationManager getConfigurationManager()
  {
    return projectManager;
  }

  public IRepositoryRegistry getRepositoryRegistry()
  {
    return repositoryRegistry;
  }
}
