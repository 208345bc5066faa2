/*
 * Stores one named timestamp custom field of a task, as a child whose parent key is the task id.
 * It is cached under CacheAllRemoveUnusedAdvisor. Setters return modified clones, and equals and
 * hashCode combine the base-class state with name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(value = CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskCustomTimestampFieldData extends PersistentChildObject {

  private String name;
  private Date value;

  public TaskCustomTimestampFieldData(Long taskCustomTimestampFieldId, long taskId, String name,
          Date value) {
    super(taskCustomTimestampFieldId, taskId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public TaskCustomTimestampFieldData setName(String name) {
    TaskCustomTimestampFieldData data = (TaskCustomTimestampFieldData)clone();
    data.name = name;
    return data;
  }

  /**
   * Returns the stored Date reference itself, with no copy made here.
   */
  public Date getValue() {
    return value;
  }

  /**
   * Stores the given Date reference on the clone, not on this instance. The caller must keep the
   * returned object.
   */
  public TaskCustomTimestampFieldData setValue(Date value) {
    TaskCustomTimestampFieldData data = (TaskCustomTimestampFieldData)clone();
    data.value = value;
    return data;
  }

  public long getTaskCustomTimestampFieldId() {
    return (Long)getKey();
  }

  /**
   * Unboxes the parent key, so a null parent key throws NullPointerException.
   */
  public long getTaskId() {
    return (Long)getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TaskCustomTimestampFieldData)) {
      return false;
    }
    TaskCustomTimestampFieldData other = (TaskCustomTimestampFieldData) obj;
    if (!super.equals(other)) {
      return false;
    }
    // Date.equals compares millisecond values, so two distinct Date objects with the same
    // getTime() count as equal.
    return Objects.equals(name, other.name) &&
            Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), name, value);
  }

}
