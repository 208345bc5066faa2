/*
 * JDT calls initialize when a project's classpath references this container path. It builds a
 * fresh WsProcessClasspathContainer and binds it to that one project under the given path.
 */
package ch.veltavan.ivy.webservice.process.internal.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class WsProcessClasspathInitializer extends ClasspathContainerInitializer
{

  @Override
  public void initialize(IPath containerPath, IJavaProject project) throws CoreException
  {
    WsProcessClasspathContainer container = new WsProcessClasspathContainer();
    IClasspathContainer[] containers = new IClasspathContainer[] { container };
    IJavaProject[] projects = new IJavaProject[] { project };
    // The null progress monitor means no progress is reported during the update.
    JavaCore.setClasspathContainer(containerPath, projects, containers, null);
  }

}
