package ch.veltavan.ivy.designer.java.container;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Serves the IVY_CONTAINER of the projects: nothing while the designer IDE bundle starts, from the saved
 * state until the IDE is ready, then built anew; {@link DesignerJavaPlugin} requests the updates.
 */
public class IvyClasspathContainerInitializer extends ClasspathContainerInitializer
{
  @Override
  public void initialize(IPath containerPath, IJavaProject project) throws CoreException
  {
    // A build that starts with the workbench must not wait for the designer IDE bundle that is still starting:
    // DesignerJavaPlugin sets the containers once it has started.
    Bundle ide = Platform.getBundle("ch.veltavan.ivy.designer.ide");
    if (ide == null || ide.getState() != Bundle.ACTIVE)
    {
      return;
    }
    IvyClasspathContainer container = null;
    DesignerJavaPlugin plugin = DesignerJavaPlugin.getDefault();
    if (plugin != null && !plugin.isReadyToInitClassPathContainer())
    {
      container = IvyClasspathContainer.loadFromState(containerPath, project.getProject());
    }
    if (container == null)
    {
      container = new IvyClasspathContainer(containerPath, project.getProject());
    }
    setContainer(containerPath, project, container);
  }

  @Override
  public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project,
          IClasspathContainer containerSuggestion) throws CoreException
  {
    setContainer(containerPath, project, (IvyClasspathContainer)containerSuggestion);
  }

  private static void setContainer(IPath containerPath, IJavaProject project, IvyClasspathContainer container)
          throws CoreException
  {
    JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project},
            new IClasspathContainer[] {container}, null);
    if (DesignerJavaPlugin.getDefault() != null)
    {
      container.saveState();
    }
  }
}
