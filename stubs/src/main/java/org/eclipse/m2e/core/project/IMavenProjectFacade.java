// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** A workspace project as a Maven project: its pom and what the pom says. */
public interface IMavenProjectFacade
{
  IProject getProject();

  /** the packaging of the pom, e.g. jar */
  String getPackaging();

  /** the workspace path of the folder the main classes are compiled to */
  IPath getOutputLocation();

  /** the Maven project of the pom */
  MavenProject getMavenProject(IProgressMonitor monitor) throws CoreException;
}
