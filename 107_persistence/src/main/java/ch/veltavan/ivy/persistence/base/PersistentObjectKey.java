/*
 * Immutable value that pairs a persistent class with an object key, so that equal keys belonging
 * to different classes stay distinct when used in maps or sets.
 */
package ch.veltavan.ivy.persistence.base;

public class PersistentObjectKey
{
  private final Class<?> persistentClass;
  private final Object objectKey;

  public PersistentObjectKey(Class<?> persistentClass, Object objectKey)
  {
    this.persistentClass = persistentClass;
    this.objectKey = objectKey;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof PersistentObjectKey other)
    {
      // Neither field may be null, because equals, hashCode and toString all dereference both of
      // them.
      if (objectKey.equals(other.objectKey) && persistentClass.equals(other.persistentClass))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return objectKey.hashCode() + persistentClass.hashCode();
  }

  public Class<?> getPersistentClass()
  {
    return persistentClass;
  }

  public Object getObjectKey()
  {
    return objectKey;
  }

  @Override
  public String toString()
  {
    return persistentClass.getSimpleName()+"#"+objectKey;
  }
}
