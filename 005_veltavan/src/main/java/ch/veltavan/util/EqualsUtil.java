package ch.veltavan.util;

import java.util.Objects;

/**
 * Compares objects that may be null.
 */
public final class EqualsUtil
{
  private EqualsUtil()
  {
  }

  /**
   * @return true if both are null or equal
   */
  public static boolean equals(Object first, Object second)
  {
    return Objects.equals(first, second);
  }
}
