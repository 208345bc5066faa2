package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.List;
import java.util.Objects;

/**
 * Base of the data objects. Setters of subclasses change a clone and return it, so an instance
 * that a cache shares is never altered.
 */
public abstract class PersistentObject implements IPersistentObject, Cloneable
{
  private Object key;

  protected PersistentObject(Object key)
  {
    this.key = key;
  }

  @Override
  public Object getKey()
  {
    return key;
  }

  /**
   * Sets the key of an object that was created without one.
   */
  public void setKey(Object key)
  {
    this.key = key;
  }

  @Override
  public List<Object> getSecondaryKeys()
  {
    return List.of();
  }

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    return Objects.equals(key, ((PersistentObject) obj).key);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(key);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[key=" + key + "]";
  }
}
