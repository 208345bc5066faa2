package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.value.QualifiedVersion;

import java.util.SortedSet;

/**
 * The specification of a library that a library requires: its id and the range of versions.
 */
public interface ILibrarySpecification
{
  /**
   * @return the id of the required library
   */
  String getId();

  /**
   * @return the position of this specification among the required ones
   */
  int getPosition();

  /**
   * @return the lowest accepted version, or null
   */
  ILibraryVersionSpecification getMinimumVersion();

  /**
   * @return the highest accepted version, or null
   */
  ILibraryVersionSpecification getMaximumVersion();

  /**
   * @return true if the resolved library is fixed
   */
  boolean isResolvedLibraryFixed();

  /**
   * @return true if a library resolves this specification
   */
  boolean isResolved();

  /**
   * @return true if the resolving library and all libraries it requires are resolved
   */
  boolean isResolvedLibraryResolved();

  ILibraryVersionSpecification createMaximumVersion(QualifiedVersion maximumVersion);

  ILibraryVersionSpecification createMinimumVersion(QualifiedVersion minimumVersion);

  void deleteMaximumVersion();

  void deleteMinimumVersion();

  void setId(String id);

  /**
   * @return the library that resolves this specification, or null
   */
  ILibrary getResolvedLibrary();

  void setResolvedLibrary(ILibrary resolvedLibrary);

  /**
   * @return the libraries that match this specification
   */
  SortedSet<ILibrary> findMatchingLibraries();

  void setPosition(int position);

  /**
   * @return the library that holds this specification
   */
  ILibrary getLibrary();
}
