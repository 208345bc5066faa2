/*
 * Offers a quick fix for project-version problem markers. canResolve accepts a marker only when
 * three things hold: its type equals the marker id, its resource maps to an Ivy project, and that
 * project's converters report they can convert. run looks up the same project again and opens the
 * conversion wizard on the active workbench shell, and the description reuses the label.
 */
package ch.veltavan.ivy.designer.project.ui.internal.quickfix;

import ch.veltavan.ivy.designer.ide.restricted.IvyWorkspaceMarkerResolution;
import ch.veltavan.ivy.designer.project.restricted.convert.IvyProjectConverters;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

/**
 * Marker resolution to provide a quick fix
 */
public class ProjectVersionProblemResolution extends IvyWorkspaceMarkerResolution
{
  public static final String PROJECTVERSIONPROBLEM_MARKER_ID = "ch.veltavan.ivy.project.IvyProjectVersionProblemMarker";

  @Override
  public boolean canResolve(IMarker marker)
  {
    try
    {
      // If the marker type cannot be read, the marker is reported as not resolvable instead of
      // letting the CoreException escape.
      if (!PROJECTVERSIONPROBLEM_MARKER_ID.equals(marker.getType()))
      {
        return false;
      }
    }
    catch (CoreException ex)
    {
      return false;
    }

    IIvyProject ivyProject = getIvyProject(marker);
    if (ivyProject == null)
    {
      return false;
    }
    var converters = IvyProjectConverters.forProject(ivyProject);
    return converters.canConvert();
  }

  private static IIvyProject getIvyProject(IMarker marker)
  {
    // Both canResolve and run go through this lookup, and canResolve rejects the marker when it
    // yields null.
    return IvyProjectNavigationUtil.getIvyProject(marker.getResource());
  }

  @Override
  public String getLabel()
  {
    return "Convert projects to current version (132003)";
  }

  @Override
  public void run(IMarker marker)
  {
    IIvyProject ivyProject = getIvyProject(marker);
    // Converters are built again here from the marker's project rather than reused from
    // canResolve.
    var converters = IvyProjectConverters.forProject(ivyProject);
    converters.openConvertWizard(EclipseUiUtil.getActiveWorkbenchShell());
  }

  @Override
  public String getDescription()
  {
    return getLabel();
  }

  @Override
  public Image getImage()
  {
    return IconFactory.get().getIvyProject16();
  }

}
