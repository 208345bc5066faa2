package ch.veltavan.ivy.application;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Release state of a process model version.
 *
 * <p>
 * A new version is {@link #CREATED}. It can be {@link #PREPARED} and then {@link #RELEASED}. Only
 * one version of a process model is released; when another is released, the formerly released one
 * becomes {@link #DEPRECATED} if it still has running cases, otherwise {@link #ARCHIVED}. A
 * version that is removed is {@link #DELETED}.
 * </p>
 */
public enum ReleaseState
{
  /** The default-init state. */
  CREATED(0),

  /** The version is ready to be released. */
  PREPARED(5),

  /** The 'live' version; new processes are started in it. */
  RELEASED(1),

  /** A formerly released version that is still used by earlier started processes. */
  DEPRECATED(2),

  /** A former version that is available but no longer used. */
  ARCHIVED(3),

  /** A version that was deleted. */
  DELETED(4);

  /** States in which the version's processes run. */
  public static final Set<ReleaseState> ACTIVE_STATES = Collections.unmodifiableSet(EnumSet.of(PREPARED, RELEASED, DEPRECATED));

  /** States in which the version has been prepared and can be used. */
  public static final Set<ReleaseState> READY_STATES = Collections.unmodifiableSet(EnumSet.of(PREPARED, RELEASED, DEPRECATED, ARCHIVED));

  /** Persisted code; it does not follow declaration order, so ordinal() must not stand in for it. */
  private final int value;

  ReleaseState(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * @return the state with the given persisted code, or null if no state has it
   */
  public static ReleaseState valueOf(int value)
  {
    return Arrays.stream(values())
            .filter(state -> state.intValue() == value)
            .findAny()
            .orElse(null);
  }
}
