/*
 * Quick fix for library markers that carry a project build plugin version attribute. It rewrites
 * the POM of the marker's project so that the Maven project build plugin uses the latest version.
 * If the POM cannot be stored, the failure is logged as a warning and the resolution returns
 * normally.
 */
package ch.veltavan.ivy.designer.library.validate;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.configuration.DesignerConfigurationPlugin;
import ch.veltavan.ivy.designer.ide.restricted.IvyWorkspaceMarkerResolution;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.restricted.UpdateProjectBuildPluginVersion;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

public class LibraryValidationProblemSolver extends IvyWorkspaceMarkerResolution
{
  private static final Logger LOGGER = Logger.getLogger(LibraryValidationProblemSolver.class);
  /**
   * Created once and shared by every instance, so getImage returns the same image each time.
   */
  private static final Image LIBRARY = DesignerConfigurationPlugin.Icons.LIBRARY.createImage();

  @Override
  public boolean canResolve(IMarker marker)
  {
    // Only the attribute's presence matters; its value is never inspected.
    String ciPluginVersion =  marker.getAttribute("project-build-plugin:version", null);
    if (ciPluginVersion != null) 
    {
      return true;
    }
    return false;
  }

  @Override
  public String getLabel()
  {      
    return "Use latest Maven project build plugin of version 13.2.0";
  }

  @Override
  public void run(IMarker marker)
  {
    try
    {
      IResource resource = marker.getResource();
      ILibraryConfiguration config = ILibraryConfiguration.of(resource.getProject());
      new UpdateProjectBuildPluginVersion(config).updateToLatestVersion();
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Failed to store POM.xml with update Maven project build plugin to solve marker " + marker, ex);
    }
  }

  @Override
  public String getDescription()
  {
    // The product text joins the application name and version with a space, so the name "App" and
    // version "1.0" give "App 1.0".
    Advisor advisor = Advisor.instance();
    String product = advisor.getApplicationName() + " " + advisor.getVersion();
    return "Makes the Maven project build plugin compatible with the "+product+".";
  }

  @Override
  public Image getImage()
  {
    return LIBRARY;
  }
}
