package ch.veltavan.util.uuid;

import java.util.UUID;

public class UUIDFactory
{

  /**
   * Creates and returns a new java.util.UUID.
   *
   * @return the UUID string in there standard format
   * @see java.util.UUID#toString()
   */
  public static String create()
  {
    // A random UUID in the standard 36-character form: 32 hex digits grouped 8-4-4-4-12 with
    // hyphens.
    return UUID.randomUUID().toString();
  }
}
