package ch.veltavan.ivy.configuration.internal;

import java.util.Locale;

/**
 * The key of a configuration property as it is looked up: case-insensitive. {@link #name()} is the
 * key as it was given, {@link #id()} the form that is compared and ordered.
 */
public final class LookupKey implements Comparable<LookupKey>
{
  private final String name;
  private final String id;

  private LookupKey(String name)
  {
    this.name = name;
    this.id = name.toLowerCase(Locale.ROOT);
  }

  public static LookupKey of(String key)
  {
    return new LookupKey(key);
  }

  /**
   * @return the key as it was given
   */
  public String name()
  {
    return name;
  }

  /**
   * @return the key in the form that is compared (lower case)
   */
  public String id()
  {
    return id;
  }

  /**
   * @param prefix a key prefix
   * @return true if this key starts with the prefix (case-insensitive)
   */
  public boolean startsWith(LookupKey prefix)
  {
    return id.startsWith(prefix.id);
  }

  @Override
  public int compareTo(LookupKey other)
  {
    return id.compareTo(other.id);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    return obj instanceof LookupKey other && id.equals(other.id);
  }

  @Override
  public int hashCode()
  {
    return id.hashCode();
  }

  @Override
  public String toString()
  {
    return name;
  }
}
