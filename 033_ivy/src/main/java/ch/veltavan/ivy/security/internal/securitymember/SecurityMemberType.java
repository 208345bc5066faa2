/*
 * Tells roles from users, giving each an int code for persistence and the prefix that starts its
 * generated member ids.
 */
package ch.veltavan.ivy.security.internal.securitymember;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.stream.Stream;

public enum SecurityMemberType implements IPersistentEnumeration
{
  ROLE(0, "ROLE-"),
  USER(1, "USER-");

  private final int value;
  private final String uuidPrefix;

  private SecurityMemberType(int value, String uuidPrefix)
  {
    this.value = value;
    this.uuidPrefix = uuidPrefix;
  }

  public String uuidPrefix()
  {
    return uuidPrefix;
  }

  @Override
  public int intValue()
  {
    return value;
  }

  public static SecurityMemberType valueOf(int value)
  {
    // Returns null for a code that matches no constant, for example 2.
    return Stream.of(SecurityMemberType.values()).filter(state -> state.intValue() == value).findAny().orElse(null);
  }

}
