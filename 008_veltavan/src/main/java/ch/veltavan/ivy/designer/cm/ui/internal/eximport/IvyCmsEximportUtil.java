package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Project lookups shared by the CMS export and import wizards. Only projects that may be changed
 * (not immutable ones, such as packed archives) take part.
 */
class IvyCmsEximportUtil
{
  private IvyCmsEximportUtil()
  {
  }

  /**
   * The Ivy project of the first selected resource that belongs to a project that is not immutable;
   * null if the selection is null or nothing matches.
   */
  static IIvyProject getFirstNonImmutableIvyProject(IStructuredSelection selection)
  {
    if (selection == null)
    {
      return null;
    }
    for (Object selectedObject : selection.toList())
    {
      if (selectedObject instanceof IResource)
      {
        IIvyProject project = IvyProjectNavigationUtil.getIvyProject((IResource) selectedObject);
        if (project != null && !project.isImmutable())
        {
          return project;
        }
      }
    }
    return null;
  }

  /**
   * The names of the workspace's Ivy projects that are not immutable.
   */
  static List<String> getNonImmutableIvyProjectNames()
  {
    return IIvyProjectManager.instance().getIvyProjects().stream()
            .filter(project -> !project.isImmutable())
            .map(IIvyProject::getName)
            .toList();
  }
}
