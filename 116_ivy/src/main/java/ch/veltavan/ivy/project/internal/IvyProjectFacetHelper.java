/*
 * Turns an Eclipse project into a faceted project with Java 21, web 3.0 and JSF 2.1.
 * installProjectFacets is the entry point: it makes sure the .settings folder exists, then commits
 * the three facets in one working copy. The web facet gets a config that points to webContent and
 * skips the EAR library. Afterwards the validation builder the install adds is stripped and
 * webContent is emptied. The facet versions are resolved once, when the class loads.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IActionDefinition;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class IvyProjectFacetHelper
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyProjectManager.class);
  private static final String WST_VALIDATION_BUILDER = "org.eclipse.wst.validation.validationbuilder";
  /**
   * Resolved during class initialization, so any error in these lookups surfaces as a failure to
   * load this class.
   */
  private static final IProjectFacetVersion JAVA_FACET = getFacet("java", "21");
  private static final IProjectFacetVersion WEB_FACET = getFacet("jst.web", "3.0");
  private static final IProjectFacetVersion JSF_FACET = getFacet("jst.jsf", "2.1");

  private static IProjectFacetVersion getFacet(String facetId, String version)
  {
    IProjectFacet facet = ProjectFacetsManager.getProjectFacet(facetId);
    return facet.getVersion(version);
  }

  static void installProjectFacets(IProject project) throws CoreException
  {
    IFacetedProject facetedProject = ProjectFacetsManager.create(project);
    // A project that cannot be faceted is logged and left unchanged; the caller gets no exception.
    if (facetedProject == null)
    {
      LOGGER.error(project + " is not a faceted project");
      return;
    }
    prepareSettings(project);

    IFacetedProjectWorkingCopy workingCopy = facetedProject.createWorkingCopy();
    workingCopy.addProjectFacet(JAVA_FACET);
    workingCopy.addProjectFacet(WEB_FACET);
    workingCopy.setProjectFacetActionConfig(WEB_FACET.getProjectFacet(), getIvyWebInstallConfig());
    workingCopy.addProjectFacet(JSF_FACET);
    workingCopy.commitChanges(new NullProgressMonitor());

    removeImplicitlyInstalledWstValidator(project);
    clearWebContent(project);
  }

  private static void prepareSettings(IProject project) throws CoreException
  {
    // Refreshing one level deep first lets the exists check see a .settings folder already present
    // on disk but unknown to the workspace.
    project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
    IFolder settings = project.getFolder(".settings");
    if (!settings.exists())
    {
      settings.create(true, true, new NullProgressMonitor());
    }

    // if a workspace project wraps this project's parent directory,
    // also create the .settings folder through that wrapper module
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // Example: a project located at /repo/parent/app gives the parent path /repo/parent. If a
    // workspace project named wrap sits at that location, the folder /wrap/app/.settings is
    // created, which reaches the same directory through the wrapper.
    IPath parentPath = project.getLocation().removeLastSegments(1);
    var wrapperModule = Arrays.stream(root.getProjects())
            .filter(p -> parentPath.equals(p.getLocation()))
            .findAny();
    if (wrapperModule.isPresent())
    {
      var wsPath = wrapperModule.get().getFullPath().append(project.getName()).append(".settings");
      var container = root.getFolder(wsPath);
      EclipseResourceUtil.createFolder(container);
    }
  }

  private static IDataModel getIvyWebInstallConfig() throws CoreException
  {
    IDataModel installConfig = getInstallConfigObject(WEB_FACET);
    // The web content root is named webContent, the same folder clearWebContent later empties, and
    // no EAR library is installed.
    installConfig.setStringProperty(
            "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER",
            "webContent");
    installConfig.setBooleanProperty(
            "IJ2EEModuleFacetInstallDataModelProperties.INSTALL_EAR_LIBRARY",
            false);
    return installConfig;
  }

  private static IDataModel getInstallConfigObject(IProjectFacetVersion facet) throws CoreException
  {
    Set<IActionDefinition> installActions = facet.getActionDefinitions(IFacetedProject.Action.Type.INSTALL);
    // Takes the first install action; if there are several, the set's iteration order decides, and
    // an empty set throws NoSuchElementException.
    IActionDefinition actionDefinition = installActions.iterator().next();
    return (IDataModel) actionDefinition.createConfigObject();
  }

  public static void removeImplicitlyInstalledWstValidator(IProject project) throws CoreException
  {
    List<ICommand> filteredCommands = new ArrayList<>();
    IProjectDescription description = project.getDescription();
    for (ICommand buildCommand : description.getBuildSpec())
    {
      // Builders are matched by name only; every other command keeps its place in the build spec.
      boolean isWstValidator = WST_VALIDATION_BUILDER.equals(buildCommand.getBuilderName());
      if (!isWstValidator)
      {
        filteredCommands.add(buildCommand);
      }
    }
    description.setBuildSpec(filteredCommands.toArray(ICommand[]::new));
    // The description is written back even when no command was removed.
    project.setDescription(description, null);
  }

  private static void clearWebContent(IProject project) throws CoreException
  {
    IFolder webContent = project.getFolder("webContent");

    // Remove files added automatically by the facet installation
    webContent.delete(true, new NullProgressMonitor());
    webContent.create(true, true, new NullProgressMonitor());
  }
}
