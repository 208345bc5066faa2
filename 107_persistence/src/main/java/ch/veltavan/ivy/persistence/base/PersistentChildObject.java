package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.IPersistentObject;

import java.util.Objects;

/**
 * Data object that belongs to a parent object. It remembers the parent key it was created with, so
 * caches can also be invalidated for the old parent after the object moved to another one.
 */
public abstract class PersistentChildObject extends PersistentObject implements IPersistentChildObject
{
  private Object parentKey;
  private final Object oldParentKey;

  protected PersistentChildObject(Object key, Object parentKey)
  {
    super(key);
    this.parentKey = parentKey;
    this.oldParentKey = parentKey;
  }

  @Override
  public Object getParentKey()
  {
    return parentKey;
  }

  public void setParentKey(Object parentKey)
  {
    this.parentKey = parentKey;
  }

  /**
   * @return the parent key this object was created with
   */
  public Object getOldParentKey()
  {
    return oldParentKey;
  }

  /**
   * @return parent key of the given object, or null if it is no child object
   */
  public static Object getParentKey(IPersistentObject data)
  {
    if (data instanceof IPersistentChildObject child)
    {
      return child.getParentKey();
    }
    return null;
  }

  /**
   * @return parent key the given object was created with, or null if it is no child object
   */
  public static Object getOldParentKey(IPersistentObject data)
  {
    if (data instanceof PersistentChildObject child)
    {
      return child.getOldParentKey();
    }
    return getParentKey(data);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    return Objects.equals(parentKey, ((PersistentChildObject) obj).parentKey);
  }

  @Override
  public int hashCode()
  {
    return 31 * super.hashCode() + Objects.hashCode(parentKey);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[key=" + getKey() + ", parentKey=" + parentKey + "]";
  }
}
