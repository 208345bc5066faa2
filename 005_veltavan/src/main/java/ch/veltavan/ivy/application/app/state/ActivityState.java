/*
 * Maps an application's stored activity code to ACTIVE or INACTIVE. valueOf(int) returns null for
 * any code other than 0 or 2.
 */
package ch.veltavan.ivy.application.app.state;

import java.util.stream.Stream;

public enum ActivityState
{
  INACTIVE(0),
  ACTIVE(2);

  private final int value;

  private ActivityState(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return this.value;
  }

  public static ActivityState valueOf(int value)
  {
    return Stream.of(values()).filter(v -> v.intValue() == value).findAny().orElse(null);
  }
}
