package ch.veltavan.ivy.workflow.caze;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * Executed business state of a case
 */
@PublicAPI
public enum CaseBusinessState implements IPersistentEnumeration
{
  /** Business case data of this case can still change. */
  @PublicAPI
  OPEN(0),

  /** Business case data of this case is final and wont change anymore. */
  @PublicAPI
  DONE(1),

  /** Business case no longer exists. Can no longer be accessed. */
  @PublicAPI
  DESTROYED(2);

  /**
   * The number returned by intValue() is the persisted form of the state, so renumbering a
   * constant would reinterpret stored cases.
   */
  private final int value;

  CaseBusinessState(int value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    return value;
  }
}
