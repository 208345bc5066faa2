package ch.veltavan.ivy.workflow.caze;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * A case state is a category for generic behavior of a {@link CaseBusinessState}.
 */
@PublicAPI
public enum CaseBusinessState implements IPersistentEnumeration
{
  /**
   * Marks a case as 'open'.
   */
  @PublicAPI
  OPEN(0),
  
  /**
   * Marks a case as 'done'.
   */
  @PublicAPI
  DONE(1),

  /**
   * Marks a case as 'logical deleted'.
   */
  @PublicAPI
  DESTROYED(2);
  
  /**
   * intValue() returns this explicit number, not the ordinal, so reordering the constants leaves
   * existing values unchanged; adding a constant needs its own unused number.
   */
  private final int value;

  private CaseBusinessState(int value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    return value;
  }
}
