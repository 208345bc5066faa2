// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Turns projects into Maven projects and brings their state in line with their poms. */
public interface IProjectConfigurationManager
{
  /** adds the Maven nature (and builder) to the project */
  void enableMavenNature(IProject project, ResolverConfiguration configuration, IProgressMonitor monitor) throws CoreException;

  /** reads the project's pom again and tells the listeners */
  void updateProjectConfiguration(IProject project, IProgressMonitor monitor) throws CoreException;

  /** reads the poms of the request's projects again and tells the listeners */
  void updateProjectConfiguration(MavenUpdateRequest request, IProgressMonitor monitor) throws CoreException;
}
