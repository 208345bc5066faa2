// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.resource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/** Asks the Java model for the resolved class path of a project. */
public class JavaCoreMediator
{
  /** the resolved class path entries of the project; none when it is no Java project */
  public IClasspathEntry[] getResolvedClasspath(IProject project)
  {
    try
    {
      if (project == null || !project.hasNature(JavaCore.NATURE_ID))
      {
        return new IClasspathEntry[0];
      }
      IJavaProject javaProject = JavaCore.create(project);
      return javaProject.getResolvedClasspath(true);
    }
    catch (CoreException ex)
    {
      return new IClasspathEntry[0];
    }
  }
}
