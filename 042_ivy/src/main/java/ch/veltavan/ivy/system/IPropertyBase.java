package ch.veltavan.ivy.system;

import ch.veltavan.api.PublicAPI;

/** Represents a system property. */
@PublicAPI
public interface IPropertyBase
{
  /** the property name. */
  @PublicAPI
  String getName();

  /** the property value. */
  @PublicAPI
  String getValue();

  /** get value as an int. */
  @PublicAPI
  int getIntValue();

  /** get value as a long. */
  @PublicAPI
  long getLongValue();

  /** get value as a boolean. */
  @PublicAPI
  boolean getBooleanValue();

  /**
   * An implementation may clear the stored value when the given value equals the default, rather
   * than store it.
   */
  @PublicAPI
  void setValue(String value);

  @PublicAPI
  void setValue(int value);

  @PublicAPI
  void setValue(long value);

  @PublicAPI
  void setValue(boolean value);
}
