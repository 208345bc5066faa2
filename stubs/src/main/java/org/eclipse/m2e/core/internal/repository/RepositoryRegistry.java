// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.repository;

import org.eclipse.m2e.core.internal.preferences.MavenConfigurationImpl;
import org.eclipse.m2e.core.repository.IRepository;
import org.eclipse.m2e.core.repository.IRepositoryRegistry;

/** The repositories: the local one that the Maven settings name. */
public class RepositoryRegistry implements IRepositoryRegistry
{
  private final MavenConfigurationImpl configuration;

  public RepositoryRegistry(MavenConfigurationImpl configuration)
  {
    this.configuration = configuration;
  }

  @Override
  public IRepository getLocalRepository()
  {
    return configuration::getLocalRepositoryDirectory;
  }
}
