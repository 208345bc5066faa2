// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project.configurator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Sets up one aspect of a workspace project (e.g. its Java build path) from its pom. */
public abstract class AbstractProjectConfigurator
{
  public abstract void configure(ProjectConfigurationRequest request, IProgressMonitor monitor) throws CoreException;
}
