package ch.veltavan.ivy.library;

/**
 * Configuration of an <ivy-library-specification/> in an <code>library.yaml</code>file.
 *
 */
public interface ILibrarySpecificationConfiguration {

  /**
   * The synchronizer keys deployed dependencies by the runtime form of this ID, and deletes
   * deployed dependencies whose ID finds no specification here. A null minimum or maximum leaves
   * that side open, and the matching deployed bound is deleted.
   */
  ID getId();

  /**
   * Returns the minimum version for this {@link ILibraryVersionSpecificationConfiguration} or {@code null} if no minimum version
   * has been set.
   *
   * @return the minimum version this {@link ILibraryVersionSpecificationConfiguration}
   */
  ILibraryVersionSpecificationConfiguration getMinimumVersion();

  /**
   * Returns the maximum version for this {@link ILibraryVersionSpecificationConfiguration} or {@code null} if no maximum version
   * has been set.
   *
   * @return the maximum version this {@link ILibraryVersionSpecificationConfiguration}
   */
  ILibraryVersionSpecificationConfiguration getMaximumVersion();

  /**
   * Sets the minimum version for this specification, if there was a minimum version before, it will be replaced.
   *
   * @param minimumVersion a minimum version
   * @return the new minimum version
   */
  ILibraryVersionSpecificationConfiguration addMinimumVersion(Version minimumVersion);

  /**
   * Sets the maximum version for this specification, if there was a maximum version before, it will be replaced.
   *
   * @param maximumVersion a maximum version
   * @return the new maximum version
   */
  ILibraryVersionSpecificationConfiguration addMaximumVersion(Version maximumVersion);

  /**
   * Deletes the minimum version for this specification. Does nothing if no minimum version was set before.
   */
  void removeMinimumVersion();

  /**
   * Deletes the maximum version for this specification. Does nothing if no maximum version was set before.
   */
  void removeMaximumVersion();

  /**
   * Changing the ID makes the synchronizer treat this as a new dependency: one is created under
   * the new ID and the old entry is deleted.
   */
  void setId(ID id);
  
  ILibraryConfiguration getLibraryConfiguration();
  
  /**
   * @return the version range like it should be displayed in the ivy designer, e.g. "[1.0,2.0)"
   */
  public String getVersionRange();
  
  /**
   * The version range like it should be displayed in the ivy designer, e.g. "[1.0,2.0)",
   * will update {@link #getMinimumVersion()} and {@link #getMaximumVersion()} but keep
   * the {@link #getId()} untouched.
   * 
   * @param versionRange
   */
  public void setVersionRange(String versionRange);

  /**
   * Returns true if the given {@code version} matches this library specification and would therefore resolve to this library if it is
   * deployed in an ivy engine.
   *
   * @param version the version to check against the specification
   * @return true if the given version matches against this specification, false otherwise
   */
  boolean versionMatches(Version version);
}
