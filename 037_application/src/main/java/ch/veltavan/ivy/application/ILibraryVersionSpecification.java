package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.value.QualifiedVersion;

/**
 * A bound (minimum or maximum) of the versions a library specification accepts.
 */
public interface ILibraryVersionSpecification
{
  QualifiedVersion getQualifiedVersion();

  void setQualifiedVersion(QualifiedVersion qualifiedVersion);

  void setInclusive(boolean inclusive);

  /**
   * @return true if the bound itself is accepted
   */
  boolean isInclusive();
}
