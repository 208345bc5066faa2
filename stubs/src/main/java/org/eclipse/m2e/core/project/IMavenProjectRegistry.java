// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

import org.eclipse.core.resources.IProject;

/** The Maven projects of the workspace. */
public interface IMavenProjectRegistry
{
  void addMavenProjectChangedListener(IMavenProjectChangedListener listener);

  void removeMavenProjectChangedListener(IMavenProjectChangedListener listener);

  /** the Maven view of the project, or null if it is no Maven project (no Maven nature or no pom) */
  IMavenProjectFacade getProject(IProject project);

  /** reads the poms of the projects again (in the background) and tells the listeners */
  void refresh(MavenUpdateRequest request);
}
