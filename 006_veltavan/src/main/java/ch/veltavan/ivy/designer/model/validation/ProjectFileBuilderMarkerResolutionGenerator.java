/*
 * Offers a quick fix for markers on a project's .project file, and the fix rewrites that project's
 * builder list. Markers on any other resource get an empty resolution array. The fix removes the
 * JavaScript and WST validation builders and enforces a fixed builder order.
 */
package ch.veltavan.ivy.designer.model.validation;

import ch.veltavan.ivy.project.BuilderConfiguration;
import ch.veltavan.ivy.builder.Builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class ProjectFileBuilderMarkerResolutionGenerator  implements IMarkerResolutionGenerator
{
  private static final IPath PROJECT_FILE_PATH = new Path(".project");

  @Override
  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    // The path is compared project-relative, so only a .project file at the project root matches.
    if (PROJECT_FILE_PATH.equals(marker.getResource().getProjectRelativePath()))
    {
      return new IMarkerResolution[] { new ProjectFileBuilderQuickFix() };
    }
    return new IMarkerResolution[0];
  }

  public static class ProjectFileBuilderQuickFix implements IMarkerResolution
  {
    @Override
    public String getLabel()
    {
      return "Fix builders in .project file";
    }

    @Override
    public void run(IMarker marker)
    {
      try
      {
        BuilderConfiguration config = new BuilderConfiguration(marker.getResource().getProject());
        config.removeBuilder(Builder.JAVASCRIPT_VALIDATION.getId());
        config.removeBuilder(Builder.WST_VALIDATION.getId());
        // This order puts Java before ModelValidation, which is the order
        // IvyModelValidationBuilder checks for.
        config.ensureBuilderOrder(new String[] {
                Builder.DataClass.getId(),
                Builder.WebserviceProcess.getId(),
                Builder.Java.getId(),
                Builder.FacetedProject.getId(),
                Builder.ModelValidation.getId()
                });
      }
      catch (CoreException ex)
      {
        // run cannot declare checked exceptions, so the failure is rethrown unchecked.
        throw new RuntimeException(ex);
      }
    }
  }
  
}
