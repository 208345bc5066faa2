package ch.veltavan.ivy.library;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.library.internal.LibraryConfigurationFileReader;
import ch.veltavan.ivy.library.internal.LibraryConfigurationManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Configuration of an <ivy-library/> inside a <code>library.yaml</code> file.
 *
 */
public interface ILibraryConfiguration extends ISavableResourceDataModel {

  /**
   * POM_FILE_NAME is POM_NAME followed by POM_EXTENSION, so keep the three consistent when one
   * changes.
   */
  String POM_FILE_NAME = "pom.xml";
  String POM_NAME = "pom";
  String POM_EXTENSION = ".xml";

  /**
   * The runtime form of this ID, from toRuntimeId, is what the deployed library is created or
   * renamed with.
   */
  ID getId();

  String getProviderName();

  Version getVersion();

  String getDescription();

  void setId(ID id);

  void setProviderName(String providerName);

  void setVersion(Version version);

  void setDescription(String description);

  /**
   * Entry point for dependency queries. LibraryDependencyResolver recurses through this method on
   * each required or dependent library.
   */
  LibraryDependencyResolver dependencies();

  /**
   * Returns an unmodifiable list of the library specification that this library requires.
   * 
   * @return an unmodifiable list of required library specifications, never {@code null},
   */
  List<ILibrarySpecificationConfiguration> getRequiredLibrarySpecifications();

  /**
   * Adds a new required library specifications with the given {@link #getId()} of the given {@code library}
   * as {@link ILibrarySpecificationConfiguration#getMaximumVersion()}. 
   * 
   * @param library the required library
   * @return the created new required library specification
   */
  ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ILibraryConfiguration library);
  
  /**
   * Adds a new required library specifications with the given {@link ID}
   * 
   * @param id the ID of the required library specification
   * @return the create new required library specification with no version limits set
   */
  ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ID id);

  void removeRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification);

  /**
   * Searches a library specification within the list of {@link #getRequiredLibrarySpecifications()} 
   * with the given {@code id} and returns it.
   * 
   * @param id
   * @return the required libraries specification with the given {@code id}; {@code null} if no such specification could
   *         be found.
   */
  ILibrarySpecificationConfiguration findRequiredLibrarySpecification(ID id);

  @Deprecated(since = "12.3.0", forRemoval = true)
  IProject getEclipseProject();

  /**
   * The order of getRequiredLibrarySpecifications is what LibraryConfigurationSynchronizer writes
   * as dependency positions in the deployed library.
   */
  void moveDownRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification);

  void moveUpRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification);

  /**
   * Returns true if this library configuration matches the given library id and version so that this library configuration
   * would be deployed into the given library.
   *
   * @param deployedLibrary
   * @return true if this library configuration matches the given library, false otherwise
   */
  boolean matches(ILibrary deployedLibrary);

  /**
   * Reads the library configuration from a file.
   *
   * The library configuration can be:
   * <ul>
   * <li>a library.yaml file</li>
   * <li>a pom.xml with &lt;build&gt;&lt;plugin&gt;com.axonivy.ivy.ci:project-build-plugin</li>
   * </ul>
   *
   * @param projectLocation the project folder with the library configuration
   * @return the read library configuration
   * @throws DataModelException if the library configuration can not be read e.g. because no configuration file could be found
   */
  static ILibraryConfiguration readFrom(Path projectLocation) {
    // Every call builds a new reader and reads the files again from projectLocation.
    return new LibraryConfigurationFileReader(projectLocation).readLibraryConfiguration();
  }

  /**
   * Returns the library configuration of the given {@code project}
   *
   * @param project the project to get the library configuration for
   * @return the library configuration, never {@code null}
   *
   * @deprecated use {@link #of(Project)} instead
   */
  @SuppressWarnings("unchecked")
  @Deprecated(since = "13.2.0", forRemoval = true)
  static ILibraryConfiguration of(IProject project) {
    // The cast requires the injector to bind the manager to LibraryConfigurationManager, the
    // @ImplementedBy default. Any other binding fails here with a ClassCastException.
    return ((LibraryConfigurationManager)ILibraryConfigurationManager.instance()).getLibraryConfiguration(project);
  }

  /**
   * Returns the library configuration of the given {@code project}
   *
   * @param project the project to get the library configuration for
   * @return the library configuration, never {@code null}
   */
  @SuppressWarnings("unchecked")
  static ILibraryConfiguration of(Project project) {
    // Same cast and binding requirement as the IProject overload.
    return ((LibraryConfigurationManager)ILibraryConfigurationManager.instance()).getLibraryConfiguration(project);
  }

  /**
   * Returns the library configuration of the process model version that stands for the given
   * {@code project}
   *
   * @param project the project model to get the library configuration for
   * @return the library configuration, {@code null} if no process model version stands for the project
   */
  static ILibraryConfiguration of(ProjectModel project) {
    var pmv = IProcessModelVersion.of(project);
    return pmv == null ? null : of(pmv.project());
  }
}
