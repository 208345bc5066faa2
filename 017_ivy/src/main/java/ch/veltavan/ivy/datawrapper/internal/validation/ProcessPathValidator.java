/*
 * Reports a process resource whose project-relative path also exists as a member of any project
 * that depends on, or is required by, its project. Only resources whose first path segment is
 * "processes" are checked. For those, each workspace project's library descriptor is added as a
 * dependency of the result, and at most one duplicate is reported.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProcessPathValidator extends AbstractIvyValidator
{
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result,
      IProgressMonitor monitor) throws Exception
  {
    IResource resource = event.getResource();
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(resource);
    validateProcessPathUniqueness(resource, ivyProject, result);
  }

  private static void validateProcessPathUniqueness(IResource process, IIvyProject project, IvyValidationResult result)
  {
    IPath processPath = process.getProjectRelativePath();
    // The comparison ignores case, so "Processes/a.p.json" is checked, while "src/a.p.json"
    // returns early without recording any dependencies.
    if (!"processes".equalsIgnoreCase(processPath.segment(0)))
    {
      return;
    }
    // Added before the search, so the descriptors are recorded even when no duplicate is found.
    result.addDependenies(getWorkspaceLibraries());
    for (IIvyProject relatedProject : getAllRelatedProjects(project))
    {
      // The same project-relative path is looked up in the other project; null means no clash
      // there.
      IResource duplicatedProcess = relatedProject.getProject().findMember(processPath);
      if (duplicatedProcess != null)
      {
        result.addValidationError("Another process with the same path and name exists."
            + " Remove, rename or delete either this or the process under ''{0}''",
            duplicatedProcess.getFullPath());
        result.addDependency(duplicatedProcess);
        // Stops at the first clash. Because the projects come from a HashSet, which duplicate is
        // named is not fixed when several exist.
        return;
      }
    }
  }

  private static List<IResource> getWorkspaceLibraries()
  {
    List<IResource> libraryConfigurations = new ArrayList<>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      // Each project contributes at most one file: the legacy library config if present, otherwise
      // pom.xml.
      IResource legacyLibrary = project.findMember("library.libraryconfig");
      if (legacyLibrary != null && legacyLibrary.exists())
      {
        libraryConfigurations.add(legacyLibrary);
      }
      else
      {
        IResource deploymentDescriptor = project.findMember("pom.xml");
        if (deploymentDescriptor != null && deploymentDescriptor.exists())
        {
          libraryConfigurations.add(deploymentDescriptor);
        }
      }
    }
    return libraryConfigurations;
  }

  private static Set<IIvyProject> getAllRelatedProjects(IIvyProject project)
  {
    // A set, so a project that is both dependent and required is searched only once.
    Set<IIvyProject> relatedProjects = new HashSet<>();
    relatedProjects.addAll(project.getAllDependentProjects());
    relatedProjects.addAll(project.getAllRequiredProjects());
    return relatedProjects;
  }
}
