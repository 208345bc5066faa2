/*
 * One bound of a version range: a raw version string plus whether the bound itself is included.
 */
package ch.veltavan.ivy.library.internal.model;

public class LibraryVersionSpecification
{
  /**
   * Builds an inclusive bound, while a spec made with the constructor starts exclusive because
   * inclusive defaults to false.
   */
  public static LibraryVersionSpecification of(String version)
  {
    LibraryVersionSpecification spec = new LibraryVersionSpecification();
    spec.setVersion(version);
    spec.setInclusive(true);
    return spec;
  }
  
  private String version;
  private boolean inclusive;

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String value)
  {
    this.version = value;
  }

  public boolean isInclusive()
  {
    return inclusive;
  }

  public void setInclusive(boolean value)
  {
    this.inclusive = value;
  }

  @Override
  public String toString()
  {
    return version;
  }
}
