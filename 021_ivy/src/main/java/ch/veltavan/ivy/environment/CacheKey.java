/*
 * Lowercases name and env at construction, so equals and hashCode need no case handling.
 */
package ch.veltavan.ivy.environment;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The CacheKey identifies a unique cache entry by its name and environment, ignoring case.
 */
public final class CacheKey
{
  private final String name;
  private final String env;

  public CacheKey(String name, String env)
  {
    super();
    // Uses the default locale; a null name or env throws NullPointerException. Example: ("Users",
    // "PROD") equals ("users", "prod").
    this.name = name.toLowerCase();
    this.env = env.toLowerCase();
  }

  public String name()
  {
    return name;
  }

  public String env()
  {
    return env;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(name).append(env).toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Accepts subclasses, but CacheKey is final.
    if (!(obj instanceof CacheKey))
    {
      return false;
    }
    CacheKey other = (CacheKey) obj;
    return new EqualsBuilder().append(this.name, other.name).append(this.env, other.env).isEquals();
  }

}
