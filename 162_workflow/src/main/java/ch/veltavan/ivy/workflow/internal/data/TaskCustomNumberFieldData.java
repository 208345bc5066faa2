/*
 * Holds one cached, persisted named number value whose parent key is a task id. Setters return
 * changed clones, and equality covers the superclass state, the name and the value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskCustomNumberFieldData extends PersistentChildObject
{
  private String name;
  /**
   * Any Number subtype is accepted. Equality uses that subtype's equals, so an Integer 5 and a
   * Long 5 are not equal.
   */
  private Number value;

  /**
   * taskId becomes the parent key, and the id may be null. The value is stored without conversion.
   */
  public TaskCustomNumberFieldData(Long taskCustomNumberFieldId, long taskId, String name, Number value)
  {
    super(taskCustomNumberFieldId, taskId);
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  // setters leave this object unchanged and return a changed clone
  @SneakyThrows
  public TaskCustomNumberFieldData setName(String name)
  {
    TaskCustomNumberFieldData data = (TaskCustomNumberFieldData) clone();
    data.name = name;
    return data;
  }

  public Number getValue()
  {
    return value;
  }

  @SneakyThrows
  public TaskCustomNumberFieldData setValue(Number value)
  {
    // Only the returned clone holds the new value, and the receiver is unchanged.
    TaskCustomNumberFieldData data = (TaskCustomNumberFieldData) clone();
    data.value = value;
    return data;
  }

  public long getTaskCustomNumberFieldId()
  {
    return (long) getKey();
  }

  public long getTaskId()
  {
    // The parent key is unboxed to long, and a null parent key would throw NullPointerException.
    return (long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof TaskCustomNumberFieldData)
    {
      TaskCustomNumberFieldData other = (TaskCustomNumberFieldData) obj;
      // Values compare through Objects.equals, so 5 and 5L differ while 5 and 5 match.
      return super.equals(other)
              && Objects.equals(name, other.name)
              && Objects.equals(value, other.value);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), name, value);
  }
}
