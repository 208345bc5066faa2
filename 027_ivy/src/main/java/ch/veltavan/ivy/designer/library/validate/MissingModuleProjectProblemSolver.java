/*
 * Supplies quick fixes for markers that report a missing child-module project. getResolutions
 * reads the marker's projectName attribute and offers one ModuleCreatorQuickFix for it, or none
 * when the attribute is absent. Running the fix treats the marker's resource as the module POM and
 * hands it to CreateModuleProject with that name. Any failure is logged rather than thrown.
 */
package ch.veltavan.ivy.designer.library.validate;

import ch.veltavan.ivy.designer.configuration.DesignerConfigurationPlugin;

import java.util.Optional;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class MissingModuleProjectProblemSolver implements IMarkerResolutionGenerator
{
  private static final Logger LOGGER = Logger.getLogger(MissingModuleProjectProblemSolver.class);
  private static final Image LIBRARY = DesignerConfigurationPlugin.Icons.LIBRARY.createImage();

  @Override
  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    return getSolution(marker).toArray(IMarkerResolution2[]::new);
  }

  private static Stream<? extends IMarkerResolution2> getSolution(IMarker marker)
  {
    // An absent attribute yields an empty stream and so an empty array. A name such as "core"
    // yields one fix described as "Creates the missing project: core".
    return Optional.ofNullable(getProjectName(marker)).map(ModuleCreatorQuickFix::new).stream();
  }
  
  private static String getProjectName(IMarker marker)
  {
    return marker.getAttribute("projectName", null);
  }

  public static class ModuleCreatorQuickFix implements IMarkerResolution2
  {
    private final String name;

    public ModuleCreatorQuickFix(String name)
    {
      this.name = name;
    }
    
    @Override
    public String getLabel()
    {
      return "Create missing child-module project";
    }

    @Override
    public void run(IMarker marker)
    {
      try
      {          
        IResource resource = marker.getResource();
        // The project name is read from the marker again here. The stored name is used only for
        // the description.
        CreateModuleProject.forModule((IFile) resource).create(getProjectName(marker));
      }
      catch (Exception ex)
      {
        LOGGER.warn("Failed to create project for " + marker, ex);
      }
    }

    @Override
    public String getDescription()
    {
      return "Creates the missing project: " + name;
    }

    @Override
    public Image getImage()
    {
      return LIBRARY;
    }
  }

}
