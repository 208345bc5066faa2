/*
 * Called by JDT when a project's classpath refers to the container path: builds a new
 * Axis2ClasspathContainer and binds it to that single project only.
 */
package ivy.webservice.internal.exec.axis2.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

@SuppressWarnings("restriction")
public class Axis2ClasspathInitializer extends ClasspathContainerInitializer
{
  @Override
  public void initialize(IPath containerPath, IJavaProject project) throws CoreException
  {
    IClasspathContainer container = new Axis2ClasspathContainer();
    // The null argument means no progress monitor is passed.
    JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project},
            new IClasspathContainer[] {container}, null);
  }

}
