/*
 * Stores one named numeric custom field of a task, as a child whose parent key is the task id. It
 * is cached under CacheAllRemoveUnusedAdvisor. Setters return modified clones, and equals and
 * hashCode combine the base-class state with name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(value = CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskCustomNumberFieldData extends PersistentChildObject {

  private String name;
  private Number value;

  public TaskCustomNumberFieldData(Long taskCustomNumberFieldId, long taskId, String name,
          Number value) {
    super(taskCustomNumberFieldId, taskId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public TaskCustomNumberFieldData setName(String name) {
    TaskCustomNumberFieldData data = (TaskCustomNumberFieldData)clone();
    data.name = name;
    return data;
  }

  public Number getValue() {
    return value;
  }

  /**
   * Sets value on the clone, not on this instance. The caller must keep the returned object.
   */
  public TaskCustomNumberFieldData setValue(Number value) {
    TaskCustomNumberFieldData data = (TaskCustomNumberFieldData)clone();
    data.value = value;
    return data;
  }

  public long getTaskCustomNumberFieldId() {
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
    if (!(obj instanceof TaskCustomNumberFieldData)) {
      return false;
    }
    TaskCustomNumberFieldData other = (TaskCustomNumberFieldData) obj;
    if (!super.equals(other)) {
      return false;
    }
    // Number subclasses also compare by class, so a value of Integer 5 and one of Long 5 make the
    // records unequal.
    return Objects.equals(name, other.name) &&
            Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), name, value);
  }

}
