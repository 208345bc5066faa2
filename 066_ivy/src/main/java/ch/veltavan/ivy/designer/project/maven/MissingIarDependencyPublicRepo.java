/*
 * Offers a workspace marker fix for m2e dependency problems on IAR artifacts whose group id is in
 * a fixed list. Running it hands the marker's pom file to IvyPublicRepoWriter and then forces an
 * asynchronous m2e update of the owning project.
 */
package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.designer.ide.restricted.IvyWorkspaceMarkerResolution;
import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

public class MissingIarDependencyPublicRepo extends IvyWorkspaceMarkerResolution
{
  /**
   * Matched exactly, so a sub-group of one of these ids is not offered the fix.
   */
  static List<String> KNOWN_GROUP_IDS = List.of(
          "ch.veltavan.demo",
          "ch.veltavan.ivy.addons",
          "ch.veltavan.ivy.project.portal",
          "ch.veltavan.ivy.project.wf");

  @Override
  public boolean canResolve(IMarker marker)
  {
    M2eMarker m2eMarker = new M2eMarker(marker);
    if (m2eMarker.isM2eDepIssue() && m2eMarker.isIarDependency())
    {
      String groupId = marker.getAttribute("groupId", null);
      // Lists from List.of throw NullPointerException on contains(null), so an absent groupId must
      // be declined here first.
      if (groupId == null)
      {
        return false;
      }
      return KNOWN_GROUP_IDS.contains(groupId);
    }
    return false;
  }

  @Override
  public Image getImage()
  {
    return IconFactory.get().getComponents16();
  }
    
  @Override
  public String getLabel()
  {
    return "Consume maven artifact from public.axonivy repository";
  }
  
  @Override
  public void run(IMarker marker)
  {
    // Assumes the marker sits on the pom file itself; a marker on any other resource type fails
    // this cast.
    var pomFile = (IFile)marker.getResource();
    IvyPublicRepoWriter.addPublicRepo(pomFile);
    // The update comes after the pom is written so m2e re-reads it; it runs as a job, so run
    // returns before the update finishes.
    triggerMavenizer(pomFile);
  }
  
  private static void triggerMavenizer(IFile pomFile)
  {
    M2eProjectIntegration.update(new IProject[] { pomFile.getProject() }).forced().runAsyncJob();
  }
}
