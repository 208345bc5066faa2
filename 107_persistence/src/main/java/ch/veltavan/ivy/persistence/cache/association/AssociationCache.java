package ch.veltavan.ivy.persistence.cache.association;

import ch.veltavan.ivy.persistence.cache.ICacheUsage;
import ch.veltavan.util.date.Now;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The keys of the objects an association key stands for, in the order they were read. An empty
 * association is an {@link EmptyAssociationCache}, whose usage the cache advisor watches to decide
 * when to drop it.
 */
public class AssociationCache
{
  private final List<Object> objectKeys;

  private AssociationCache(List<Object> objectKeys)
  {
    this.objectKeys = objectKeys;
  }

  public static AssociationCache create(AssociationKey key, List<Object> objectKeys)
  {
    if (objectKeys.isEmpty())
    {
      return new EmptyAssociationCache(key);
    }
    return new AssociationCache(List.copyOf(objectKeys));
  }

  /**
   * @return the object keys; the list cannot be changed
   */
  public List<Object> getObjectKeys()
  {
    return objectKeys;
  }

  public boolean containsObjectKey(Object objectKey)
  {
    return objectKeys.contains(objectKey);
  }

  public boolean containsAnyObjectKey(Set<Object> keys)
  {
    return !Collections.disjoint(objectKeys, keys);
  }

  @Override
  public String toString()
  {
    return objectKeys.toString();
  }

  /**
   * An association without objects.
   */
  public static final class EmptyAssociationCache extends AssociationCache implements ICacheUsage
  {
    private final AssociationKey key;
    private final long firstUsage = Now.asMillis();
    private volatile long lastUsage = firstUsage;

    private EmptyAssociationCache(AssociationKey key)
    {
      super(List.of());
      this.key = key;
    }

    public AssociationKey getKey()
    {
      return key;
    }

    @Override
    public void touch()
    {
      lastUsage = Now.asMillis();
    }

    @Override
    public long getLastUsage()
    {
      return lastUsage;
    }

    @Override
    public long getFirstUsage()
    {
      return firstUsage;
    }

    @Override
    public String toString()
    {
      return "empty association " + key;
    }
  }
}
