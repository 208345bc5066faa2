// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project.configurator;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

/** Decides which project configurators set up a Maven project in the workspace, and runs them. */
public interface ILifecycleMapping
{
  /** the configurators for the project */
  List<AbstractProjectConfigurator> getProjectConfigurators(IMavenProjectFacade project, IProgressMonitor monitor);

  /** sets up the workspace project of the request from its pom */
  void configure(ProjectConfigurationRequest request, IProgressMonitor monitor) throws CoreException;
}
