/*
 * Persistent user state stored as an integer code, with 0 for ENABLED and 1 for DISABLED.
 */
package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.stream.Stream;

public enum UserState implements IPersistentEnumeration {
  ENABLED(0), DISABLED(1);

  private final int value;

  private UserState(int value) {
    this.value = value;
  }

  @Override
  public int intValue() {
    return value;
  }

  /**
   * Maps a stored code back to its constant. An unknown code such as 2 yields null instead of
   * throwing.
   */
  public static UserState valueOf(int value) {
    return Stream.of(values())
            .filter(state -> state.intValue() == value)
            .findAny().orElse(null);
  }
}
