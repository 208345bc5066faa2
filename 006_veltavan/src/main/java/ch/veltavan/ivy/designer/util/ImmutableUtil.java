package ch.veltavan.ivy.designer.util;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;

/**
 * Tells whether a selection touches a project that cannot be changed (e.g. a packed ivy archive).
 */
public final class ImmutableUtil
{
  private ImmutableUtil()
  {
  }

  /**
   * True if a selected resource belongs to an immutable ivy project. Elements that are no
   * resources and projects that are no ivy projects count as mutable.
   */
  public static boolean isImmutable(ISelection selection)
  {
    for (IResource resource : EclipseSelectionUtil.getSelectedResources(selection))
    {
      IIvyProject ivyProject = IIvyProject.of(resource.getProject());
      if (ivyProject != null && ivyProject.isImmutable())
      {
        return true;
      }
    }
    return false;
  }
}
