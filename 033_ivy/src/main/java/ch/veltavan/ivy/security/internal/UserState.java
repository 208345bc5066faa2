/*
 * Maps each stored user state to a fixed integer code and back; valueOf(int) scans all constants
 * and returns null for an unmatched code such as 2.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.stream.Stream;

public enum UserState implements IPersistentEnumeration
{
  ENABLED(0),
  DISABLED(1);

  private final int value;

  UserState(int value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    return this.value;
  }

  public static UserState valueOf(int value)
  {
    return Stream.of(values())
            .filter(s -> s.intValue() == value)
            .findAny()
            .orElse(null);
  }
}
