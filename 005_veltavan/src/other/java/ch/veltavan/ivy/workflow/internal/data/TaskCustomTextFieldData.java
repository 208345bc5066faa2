/*
 * Stores one named text custom field of a task, as a child whose parent key is the task id. It is
 * cached under CacheAllRemoveUnusedAdvisor. Setters return modified clones, and equals and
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
public final class TaskCustomTextFieldData extends PersistentChildObject {

  private String name;
  private String value;

  public TaskCustomTextFieldData(Long taskCustomTextFieldId, long taskId, String name, String value) {
    super(taskCustomTextFieldId, taskId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public TaskCustomTextFieldData setName(String name) {
    TaskCustomTextFieldData data = (TaskCustomTextFieldData)clone();
    data.name = name;
    return data;
  }

  public String getValue() {
    return value;
  }

  /**
   * Sets value on the clone, leaving this instance's field unassigned. The caller must keep the
   * returned object.
   */
  public TaskCustomTextFieldData setValue(String value) {
    TaskCustomTextFieldData data = (TaskCustomTextFieldData)clone();
    data.value = value;
    return data;
  }

  public long getTaskCustomTextFieldId() {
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
    if (!(obj instanceof TaskCustomTextFieldData)) {
      return false;
    }
    TaskCustomTextFieldData other = (TaskCustomTextFieldData) obj;
    if (!super.equals(other)) {
      return false;
    }
    // Both fields compare by string content through Objects.equals, which treats two nulls as
    // equal.
    return Objects.equals(name, other.name) &&
            Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), name, value);
  }

}
