/*
 * Finds the folders that act as process groups: any folder whose full workspace path has
 * "processes" as its second segment. getProcessGroupResources walks the project's processes folder
 * with a resource visitor and collects every matching folder. It then sorts them
 * case-insensitively by their string form.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProcessGroupUtil
{

  public static boolean isProcessGroupResource(IResource resource)
  {
    if (resource.getType() != IResource.FOLDER)
    {
      return false;
    }
    // Segment 0 of a full path is the project name, so /P/processes/orders matches, and so does
    // /P/processes itself.
    if (hasPathSegment(resource, 1, "processes"))
    {
      return true;
    }
    return false;
  }

  private static boolean hasPathSegment(IResource resource, int pathSegment, String pathSegmentName)
  {
    if (resource == null)
    {
      return false;
    }
    var path = resource.getFullPath();
    // Paths that are too short, such as /P with one segment, are rejected before segment(1) is
    // read.
    if (path.segmentCount() <= pathSegment)
    {
      return false;
    }
    return path.segment(pathSegment).equals(pathSegmentName);
  }

  public static List<IResource> getProcessGroupResources(IProject project)
  {
    if (project == null)
    {
      return List.of();
    }
    var processes = project.getFolder("processes");
    if (!processes.exists())
    {
      // A missing processes folder is still returned as the single entry, so callers get a
      // non-existent folder rather than an empty list.
      return List.of(processes);
    }
    List<IResource> processGroups = new ArrayList<>();
    try
    {
      // Returning true makes the visitor descend into every subfolder, so nested groups are
      // collected too. On a CoreException, whatever was collected so far is still sorted and
      // returned.
      processes.accept(resource -> {
        if (isProcessGroupResource(resource))
        {
          processGroups.add(resource);
        }
        return true;
      });
    }
    catch (CoreException ex)
    {
      // let's just return what we already found
    }
    // Compares the upper-cased toString values, so names differing only in case sort next to each
    // other.
    Collections.sort(processGroups, (o1, o2) -> o1.toString()
        .toUpperCase()
        .compareTo(o2.toString().toUpperCase()));
    return processGroups;
  }
}
