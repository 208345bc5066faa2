package ch.veltavan.ivy.security.internal.securitymember;

import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.stream.Stream;

public enum SecurityMemberType implements IPersistentEnumeration {
  /**
   * The int values are what gets persisted, so existing values must not change. The prefixes must
   * match the repository's id prefix constants.
   */
  ROLE(0, "ROLE-"),
  USER(1, "USER-");

  private final int value;
  private final String uuidPrefix;

  private SecurityMemberType(int value, String uuidPrefix) {
    this.value = value;
    this.uuidPrefix = uuidPrefix;
  }

  public String uuidPrefix() {
    return uuidPrefix;
  }

  /**
   * @return the enumeration value
   */
  @Override
  public int intValue() {
    return this.value;
  }

  /**
   * Reverse lookup of the enumeration element by its int value.
   *
   * @return enumeration element with given value, or null if there is none
   */
  public static SecurityMemberType valueOf(int value) {
    // Unknown values give null rather than an exception.
    return Stream.of(values()).filter(state -> state.intValue() == value).findAny().orElse(null);
  }
}
