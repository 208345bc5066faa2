/*
 * Classifies a primary key value by its Java type as integer, long or string.
 */
package ch.veltavan.ivy.persistence.restricted.db.meta;

/**
 * Types of a primary key
 *
 */
public enum KeyType
{
  INTEGER,
  STRING,
  LONG;

  /**
   * Checks Integer, Long, then String; any other type, such as a Short, throws
   * IllegalArgumentException naming its class.
   */
  public static KeyType getKeyTypeFor(Object key)
  {
    if (key instanceof Integer)
    {
      return INTEGER;
    }
    if (key instanceof Long)
    {
      return LONG;
    }
    if (key instanceof String)
    {
      return STRING;
    }
    throw new IllegalArgumentException("Unknown key type "+key.getClass().getName());
  }

  /**
   * INTEGER and LONG are numeric; STRING is not.
   */
  public boolean isNumber()
  {
    if (this == INTEGER || this == LONG)
    {
      return true;
    }
    return false;
  }
}
