package ch.veltavan.ivy.persistence;

import ch.veltavan.api.PublicAPI;

/**
 * Common abstraction of all generated persistent enumeration classes and 
 * abstractcion to restore persistent enumeration values to their correct java representative type.
 *
 */
@PublicAPI
public interface IPersistentEnumeration
{
  /**
   * Integer form used to store the value and to restore the Java enumeration from it.
   */
  public int intValue();
}
