// Stand-in for the Eclipse Maven integration (m2e core) (outside code that Maven Central does not serve): the class of its project nature org.eclipse.m2e.core.maven2Nature, which the designer's new projects get; written from the callers in this tree.
package org.eclipse.m2e.core.internal.builder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The project nature org.eclipse.m2e.core.maven2Nature. The designer's code asks only whether a project has it, so configuring it
 * adds nothing to the project.
 */
public class MavenNature implements IProjectNature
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
