package ch.veltavan.ivy.persistence.restricted;

/**
 * Converts between the long keys of the tables and the int identifiers of older interfaces.
 */
public final class TableKeyCompatibilityConvertor
{
  private TableKeyCompatibilityConvertor()
  {
  }

  /**
   * @throws IllegalStateException if the key does not fit into an int
   */
  public static int convertToInt(long key)
  {
    if (key < Integer.MIN_VALUE || key > Integer.MAX_VALUE)
    {
      throw new IllegalStateException("Key " + key + " is too large to be converted to an int identifier. Use the long id instead.");
    }
    return (int) key;
  }

  public static long convertToLong(int identifier)
  {
    return identifier;
  }
}
