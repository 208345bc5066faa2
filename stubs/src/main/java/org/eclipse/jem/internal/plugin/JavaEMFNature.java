// Stand-in for the Java EMF model of the Eclipse JEM workbench (outside code that Maven Central does not serve): the class of its project nature org.eclipse.jem.workbench.JavaEMFNature, which the designer's new projects get; written from the callers in this tree.
package org.eclipse.jem.internal.plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The project nature org.eclipse.jem.workbench.JavaEMFNature. The designer's code asks only whether a project has it, so configuring it
 * adds nothing to the project.
 */
public class JavaEMFNature implements IProjectNature
{
  private IProject project;

  @Override
  public void configure()
  {
  }

  @Override
  public void deconfigure()
  {
  }

  @Override
  public IProject getProject()
  {
    return project;
  }

  @Override
  public void setProject(IProject project)
  {
    this.project = project;
  }
}
