/*
 * Supplies the rule engine's JDT classpath container: when JDT resolves the container path for a
 * project, a new RuleEngineClasspathContainer is built and registered for that project.
 */
package ch.veltavan.ivy.rule.engine.internal.extension.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class RuleEngineClasspathInitializer extends ClasspathContainerInitializer
{
  
  @Override
  public void initialize(IPath containerPath, IJavaProject project) throws CoreException
  {
    IClasspathContainer container = new RuleEngineClasspathContainer();
    // Parallel one-element arrays bind the container to this project only; the null monitor means
    // no progress reporting or cancellation.
    JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project}, new IClasspathContainer[] {container}, null);
  }
}
