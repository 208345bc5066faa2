/*
 * Lists the two kinds of substitution between users, each with a fixed integer code returned by
 * intValue.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * The type of a substitution between two users.
 */
@PublicAPI
public enum SubstitutionType implements IPersistentEnumeration
{
  @PublicAPI
  ON_ABSENCE(0),

  @PublicAPI
  PERMANENT(1);

  private final int type;

  private SubstitutionType(int type)
  {
    this.type = type;
  }

  /**
   * Returns 0 for ON_ABSENCE and 1 for PERMANENT.
   */
  @Override
  public int intValue()
  {
    return type;
  }
}
