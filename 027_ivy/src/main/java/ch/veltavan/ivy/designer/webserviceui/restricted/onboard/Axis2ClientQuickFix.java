/*
 * A quick fix on Eclipse problem markers that opens the project conversion wizard for the marker's
 * project, where the Axis2 to CXF converter can be run. The wizard opens on the active workbench
 * shell.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.ivy.designer.ide.restricted.IvyWorkspaceMarkerResolution;
import ch.veltavan.ivy.designer.project.restricted.convert.IvyProjectConverters;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.resources.IMarker;

public class Axis2ClientQuickFix extends IvyWorkspaceMarkerResolution {

  public static final String WS_MARKER_ID = "ch.veltavan.ivy.webservice.client.config.WebServiceClientProblemMarker";

  @Override
  public String getLabel() {
    return "Migrate Axis2 to CXF client";
  }

  @Override
  public String getDescription() {
    return "Creates a new CXF client library and adapts existing WebServiceCalls in processes to comply with the new CXF library";
  }

  @Override
  public void run(IMarker marker) {
    // Converts nothing by itself: the user picks and runs converters in the wizard.
    IvyProjectConverters.forProject(getIvyProject(marker))
      .openConvertWizard(EclipseUiUtil.getActiveWorkbenchShell());    
  }

  private IIvyProject getIvyProject(IMarker marker) {
    return IIvyProject.of( marker.getResource().getProject() );
  }

  /**
   * True whenever IIvyProject.of returns a project for the marker resource's Eclipse project.
   */
  @Override
  public boolean canResolve(IMarker marker) {
    IIvyProject ivyProject = getIvyProject(marker);
    if (ivyProject != null) {
      return true;
    }
    return false;
  }

}
