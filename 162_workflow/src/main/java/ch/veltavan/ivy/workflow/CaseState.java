/*
 * Maps each case lifecycle state to the integer it is persisted as and to a coarser business
 * state. It also groups states into active and end sets, which isActive and isEndState test by
 * membership. valueOf(int) scans every constant to turn a stored integer back into a state.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Represents the state of an ICase.
 * 
 */
@PublicAPI
public enum CaseState implements IPersistentEnumeration
{
  @PublicAPI
  CREATED(0, CaseBusinessState.OPEN),
  @PublicAPI
  RUNNING(1, CaseBusinessState.OPEN),
  @PublicAPI
  DONE(2, CaseBusinessState.DONE),
  @PublicAPI
  DESTROYED(3, CaseBusinessState.DESTROYED),
  /**
   * ZOMBIE has no business state and is in neither set, so getBusinessState returns null and both
   * isActive and isEndState return false.
   */
  @PublicAPI
  @Deprecated(since = "11.1", forRemoval = true)
  ZOMBIE(-1, null);

  public static final Set<CaseState> ACTIVE_STATES = Collections.unmodifiableSet(EnumSet.of(CREATED, RUNNING));
  public static final Set<CaseState> END_STATES = Collections.unmodifiableSet(EnumSet.of(DONE, DESTROYED));

  /** The value of this case state. */
  private final int value;
  private final CaseBusinessState businessState;

  private CaseState(int value, CaseBusinessState businessState)
  {
    this.value = value;
    this.businessState = businessState;
  }

  /**
   * @return int
   */
  @Override
  public int intValue()
  {
    return this.value;
  }
  
  @PublicAPI
  public CaseBusinessState getBusinessState()
  {
    return businessState;
  }
  
  public boolean isActive()
  {
    return ACTIVE_STATES.contains(this);
  }
  
  public boolean isEndState()
  {
    return END_STATES.contains(this);
  }

  /**
   * @param value
   * @return CaseState
   */
  public static CaseState valueOf(int value)
  {
    // An unmatched integer, such as 7, yields null rather than an exception.
    return Arrays.stream(values())
            .filter(s -> s.intValue() == value)
            .findAny()
            .orElse(null);
  }
}
