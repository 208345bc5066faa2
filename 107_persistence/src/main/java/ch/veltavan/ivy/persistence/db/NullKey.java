package ch.veltavan.ivy.persistence.db;

/**
 * Serves to convert map keys to and from non-nullable and nullable values.
 * 
 * For use in cases where map keys need to be non-null values, but where null is used
 * as an actual key when interacting with the outside.
 */
public enum NullKey
{
  KEY;

  public static Object toNonNullable(Object key)
  {
    // Every null maps to the single KEY constant, so all null lookups share one entry.
    return key==null ? KEY : key;
  }

  public static Object toNullable(Object key)
  {
    // An identity check is enough because an enum constant exists only once.
    return key==KEY ? null : key;
  }
}
