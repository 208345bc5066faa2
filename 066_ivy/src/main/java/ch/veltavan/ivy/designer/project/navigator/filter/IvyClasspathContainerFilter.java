/*
 * Viewer filter that hides JDT library container nodes when the project owning them has the Ivy
 * project nature; every other element passes. select delegates to isContainer, which resolves the
 * container's project and asks isIvyProject.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.packageview.PackageFragmentRootContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the {@link PackageFragmentRootContainer}s of Ivy projects.
 */
public class IvyClasspathContainerFilter extends ViewerFilter
{
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    return !isContainer(element);
  }

  private static boolean isContainer(Object element)
  {
    if (element instanceof PackageFragmentRootContainer container)
    {
      var project = container.getJavaProject().getProject();
      return isIvyProject(project);
    }
    return false;
  }

  private static boolean isIvyProject(IProject project)
  {
    try
    {
      // A CoreException, for example from a closed or missing project, counts as not an Ivy
      // project, so the container stays visible.
      return project.hasNature("ch.veltavan.ivy.project.IvyProjectNature");
    }
    catch (CoreException ex)
    {
      return false;
    }
  }
}
