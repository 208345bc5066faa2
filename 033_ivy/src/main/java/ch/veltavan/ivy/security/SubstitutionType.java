/*
 * A persistable enumeration of the two substitution modes, each carrying a fixed integer code.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

@PublicAPI
public enum SubstitutionType implements IPersistentEnumeration
{
  /**
   * Substitute on absence only
   */
  @PublicAPI
  ON_ABSENCE(0), 
  /**
   * Substitute permanently
   */
  @PublicAPI
  PERMANENT(1);
  
  /**
   * Stored code returned by intValue: 0 for ON_ABSENCE, 1 for PERMANENT; reordering the constants
   * does not change it.
   */
  private final int type;

  private SubstitutionType(int i)
  {
    this.type = i;
  }

  @Override
  public int intValue()
  {
    return type;
  }
}
