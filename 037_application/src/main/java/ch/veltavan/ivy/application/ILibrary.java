package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.project.model.Project;

import java.util.List;

/**
 * The library of a process model version: its id, its version and the libraries it requires.
 */
public interface ILibrary
{
  /**
   * @return the id of the library
   */
  String getId();

  /**
   * @return the name of the library (the name of its project)
   */
  String getName();

  /**
   * @return the specifications of the libraries this one requires
   */
  List<ILibrarySpecification> getRequiredLibrarySpecifications();

  /**
   * @return true if every required library is resolved
   */
  boolean isResolved();

  /**
   * @param id the id of the required library
   * @param position the position of the specification among the required ones
   * @return the new specification of a required library
   */
  ILibrarySpecification createRequiredLibrarySpecification(String id, int position);

  /**
   * @param id the id of the required library
   */
  void deleteRequiredLibrarySpecification(String id);

  /**
   * @param id the id of the required library
   * @return the specification of the required library, or null
   */
  ILibrarySpecification findRequiredLibrarySpecification(String id);

  /**
   * @return the process model version this library belongs to
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * @return the project of the process model version this library belongs to
   */
  default Project project()
  {
    return getProcessModelVersion().project();
  }

  /**
   * @return the version of this library
   */
  QualifiedVersion getQualifiedVersion();

  void setId(String id);

  void setQualifiedVersion(QualifiedVersion qualifiedVersion);

  /**
   * @return the libraries that require this one directly or indirectly
   */
  List<ILibrary> getAllDependentLibraries();

  /**
   * @return the libraries this one requires directly or indirectly
   */
  List<ILibrary> getAllRequiredLibraries();

  /**
   * @return the libraries that require this one directly
   */
  List<ILibrary> getDependentLibraries();

  /**
   * @return the libraries this one requires directly
   */
  List<ILibrary> getRequiredLibraries();

  /**
   * @return the specifications of other libraries that this library matches
   */
  List<ILibrarySpecification> findMatchingLibrarySpecifications();

  /**
   * @param libraryId the id of a library
   * @return the library with the id among the libraries this one requires, or null
   */
  ILibrary findLibraryInRequiredHierarchie(String libraryId);
}
