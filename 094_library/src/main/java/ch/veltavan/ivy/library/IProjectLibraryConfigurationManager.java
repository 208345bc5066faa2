package ch.veltavan.ivy.library;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manager for creation and deleting of {@link ILibraryConfiguration}s for a specific project
 *
 */
public interface IProjectLibraryConfigurationManager extends IProjectResourceDataModel<ILibraryConfiguration> {

  /**
   * Returns the created {@link ILibraryConfiguration}
   * 
   * @param libraryId the library id of the created library
   * @param version the version of the created library
   * @return the created {@link ILibraryConfiguration}
   * @throws LibraryExistsAlreadyException if the project already contains an {@link ILibraryConfiguration}.
   */
  ILibraryConfiguration createLibrary(String libraryId, String version);

  /**
   * @return the library configuration of this manager's project
   */
  default ILibraryConfiguration getLibrary() {
    return ILibraryConfiguration.of(project());
  }

  /**
   * Updates the library of this project's process model version from the library configuration.
   */
  default void synchronizeWithServer(IProgressMonitor monitor, IDeploymentLogger logger) {
    var log = DeploymentContext.create().deploymentLogger(logger).progressMonitor(monitor).toDeploymentContext().logger();
    new LibraryConfigurationSynchronizer(getLibrary(), log).synchronize();
  }

  /**
   * Returns the {@link IProjectLibraryConfigurationManager} of the given {@code project}.
   *
   * @param project the project to get the {@link IProjectLibraryConfigurationManager} for.
   * @return the {@link IProjectLibraryConfigurationManager} of the given {@code project}
   *
   * @deprecated use {@link #of(Project)} instead
   */
  @Deprecated(since = "13.2.0", forRemoval = true)
  public static IProjectLibraryConfigurationManager of(IProject project) {
    // The provider must return an IProjectLibraryConfigurationManager as the
    // project data model; otherwise a ClassCastException is thrown here.
    return ILibraryConfigurationManager.instance().getProjectDataModelFor(project);
  }

  /**
   * Returns the {@link IProjectLibraryConfigurationManager} of the given {@code project}.
   *
   * @param project the project to get the {@link IProjectLibraryConfigurationManager} for.
   * @return the {@link IProjectLibraryConfigurationManager} of the given {@code project}
   */
  public static IProjectLibraryConfigurationManager of(Project project) {
    // Same lookup as the IProject overload, keyed by the project model instead.
    return ILibraryConfigurationManager.instance().getProjectDataModelFor(project);
  }
}
