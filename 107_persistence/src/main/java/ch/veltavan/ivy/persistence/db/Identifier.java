package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

/**
 * Helper class used by {@link DbIdentifier} to handle identifier information of classnames.
 */
public class Identifier extends PersistentObject
{
  /**
   * Immutable. increment and setLongIdentifier return new objects, so an Identifier that is shared
   * never changes.
   */
  private final long identifier;

  /**
   * Creates a new identifier.
   *
   * @param key identifier key (typically the classname)
   * @param identifier the initial identifier value
   */
  Identifier(Object key, long identifier)
  {
    super(key);
    this.identifier = identifier;
  }

  /**
   * @return the identifier as key of the given type
   */
  protected Long getIdentifier(KeyType keyType)
  {
    switch (keyType)
    {
      // Only LONG keys carry a value. INTEGER throws, and STRING yields null.
      case INTEGER:
        throw new IllegalStateException("Integer is not allowed as identifier. Use Long instead");
      case LONG:
        return identifier;
      case STRING:
        return null;
      default:
          throw new IllegalStateException("Unknown key type: " + keyType);
    }
  }

  /**
   * Returns the identifier value.
   *
   * @return the identifier value
   */
  public long getLongIdentifier()
  {
    return identifier;
  }

  /**
   * Increments the identifier.
   *
   * @return another identifier object, having the incremented identifier
   */
  Identifier increment()
  {
    return new Identifier(getKey(), identifier + 1);
  }

  /**
   * Sets the identifier to the value given.
   *
   * @param value
   *
   * @return another identifier object, having the value as identifier
   */
  public Identifier setLongIdentifier(long value)
  {
    return new Identifier(getKey(), value);
  }
}
