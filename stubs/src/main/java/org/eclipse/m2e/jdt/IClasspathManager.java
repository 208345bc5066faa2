// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.jdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Keeps the Maven classpath container of the Java projects. */
public interface IClasspathManager
{
  /** the path of the Maven classpath container */
  String CONTAINER_ID = "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER";

  /** resolves the project's Maven classpath container again from its pom */
  void updateClasspath(IProject project, IProgressMonitor monitor) throws CoreException;
}
