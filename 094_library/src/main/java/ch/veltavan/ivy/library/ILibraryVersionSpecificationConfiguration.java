package ch.veltavan.ivy.library;

/**
 * Configuration of an <ivy-library-version-specification/> in an <code>library.yaml</code>file.
 * 
 * The version can optionally have a <code>qualifier</code> value. If no qualifier is given null is returned as value for the
 * qualifier.
 * 
 */
public interface ILibraryVersionSpecificationConfiguration {

  Version getRawVersion();

  Version getVersion();

  void setVersion(Version version);

  /**
   * Whether the bound value itself matches. The synchronizer copies it unchanged to the deployed
   * bound.
   */
  boolean isInclusive();

  void setInclusive(boolean inclusive);

}
