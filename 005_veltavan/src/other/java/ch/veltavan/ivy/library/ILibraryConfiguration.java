package ch.veltavan.ivy.library;

import ch.veltavan.ivy.library.internal.LibraryConfigurationFileReader;
import ch.veltavan.ivy.library.internal.LibraryConfigurationManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.nio.file.Path;
import java.util.List;

/**
 * A savable data model: setter and require changes are only persisted once save() is called.
 */
public interface ILibraryConfiguration extends ISavableResourceDataModel
{
  static final String POM_NAME = "pom";
  static final String POM_EXTENSION = ".xml";
  /**
   * Resolves to "pom.xml".
   */
  static final String POM_FILE_NAME = POM_NAME + POM_EXTENSION;

  /**
   * Gets the id of this library
   * 
   * @return the id of the library
   */
  ID getId();

  /**
   * Gets the provider name of this library.
   * 
   * @return its provider name.
   */
  String getProviderName();

  /**
   * Gets the version of this library
   * 
   * @return the version of the library.
   */
  Version getVersion();

  String getDescription();
  
  /**
   * The default namespace is the group id of this library's id.
   */
  default String defaultNamespace() {
    return getId().groupId();
  }

  /**
   * Sets a unique library id.
   * 
   * @param id
   */
  void setId(ID id);

  void setProviderName(String providerName);

  /**
   * Sets the version of this library
   * 
   * @param version
   */
  void setVersion(Version version);

  void setDescription(String description);

  /**
   * The resolver only sees libraries of projects in the given scope. An empty scope yields no
   * required libraries at all.
   */
  LibraryDependencyResolver dependencies(List<ProjectModel> scope);
  
  /**
   * Finds and returns all required library specifications.
   * 
   * @return a list with all required library specifications.
   */
  List<ILibrarySpecificationConfiguration> getRequiredLibrarySpecifications();

  /**
   * Adds a required library to this library. Returns the added library specification.
   * 
   * @param requiredLibrary is a libraryConfiguration that gets required through this library
   * @return the added library specification
   */
  ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ILibraryConfiguration requiredLibrary);
  
  /**
   * Same as the overload above, but takes the id directly, so the required library does not have
   * to be loaded.
   */
  ILibrarySpecificationConfiguration addRequiredLibrarySpecification(ID requiredLibrary);

  /**
   * Removes the required library specification from this library.
   * 
   * @param specification
   */
  void removeRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification);
   
  /**
   * Finds and returns the required library specification.
   * 
   * @param requiredLibraryId
   * @return return required library specification
   */
  ILibrarySpecificationConfiguration findRequiredLibrarySpecification(ID requiredLibraryId);
  
  /**
   * Moves a specification one element down in the list of required library specifications. 
   * <p>
   * 1. Move B Down 
   *  <br> 
   * A <br>
   * B <br>
   * C
   * <br>
   * 2. The Binary file looks like
   * <br>
   * A <br>
   * C <br>
   * B
   * </p>
   * 
   * @param specification
   */
  void moveDownRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification);

  /**
   * Moves a specification up one element in the list of required library specifications.
   * <p>
   * Example:
   * <br>
   * 1. Move B Up  
   * <br> 
   * A <br>
   * B <br>
   * C <br>
   * <br>
   * 2. The Binary file look like
   * <br>
   * B <br>
   * A <br>
   * C
   * </p>
   * 
   * @param specification
   */
  void moveUpRequiredLibrarySpecification(ILibrarySpecificationConfiguration specification);
  
  /**
   * Reads the library configuration of the project at the specified location.
   *
   * @param projectLocation The project containing the library summary.
   * @return A library configuration.
   */
  static ILibraryConfiguration readFrom(Path projectLocation)
  {
    // Reads the file at the given location directly rather than going through the configuration
    // manager.
    return new LibraryConfigurationFileReader(projectLocation).readLibraryConfiguration();
  }
  
  static ILibraryConfiguration of(ProjectModel project) {
    // Casts to the concrete manager. Any other binding of ILibraryConfigurationManager fails here
    // with a ClassCastException.
    return ((LibraryConfigurationManager)ILibraryConfigurationManager.instance()).getLibraryConfiguration(project);
  }

  /**
   * Adds the requirement and saves only the requiring library. The required library's
   * configuration is not changed.
   */
  static void require(ProjectModel project, ProjectModel required)
  {
    ILibraryConfiguration library = ILibraryConfiguration.of(project);
    ILibraryConfiguration requiredLibrary = ILibraryConfiguration.of(required);
    library.addRequiredLibrarySpecification(requiredLibrary);
    library.save();
  }
}
