package ch.veltavan.ivy.application.app.state;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Defines the state of an application in regard of its release state.
 *
 * <p>
 * A new application is {@link #CREATED}. It can be {@link #PREPARED} and then {@link #RELEASED}.
 * When a newer application with the same name is released, the previously released one becomes
 * {@link #DEPRECATED} if it still has open cases, otherwise {@link #ARCHIVED}.
 * </p>
 */
public enum ReleaseState
{

  /**
   * The default-init state.
   */
  CREATED(0),

  /**
   * The App is ready to release.
   */
  PREPARED(5),

  /**
   * The 'live' App users can use.
   */
  RELEASED(1),

  /**
   * A formerly released App which still has open cases.
   */
  DEPRECATED(2),

  /**
   * The old App which is not used anymore
   */
  ARCHIVED(3);

  /**
   * active states
   */
  public final static Set<ReleaseState> ACTIVE_STATES = Collections.unmodifiableSet(EnumSet.of(RELEASED, DEPRECATED));

  /**
   * Persisted code that does not follow declaration order (PREPARED is 5), so ordinal() must never
   * stand in for it.
   */
  private final int value;

  ReleaseState(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return this.value;
  }

  /**
   * Returns null for codes with no constant, such as 4.
   */
  public static ReleaseState valueOf(int value)
  {
    return Arrays.stream(values())
            .filter(v -> v.intValue() == value)
            .findAny()
            .orElse(null);
  }

}
