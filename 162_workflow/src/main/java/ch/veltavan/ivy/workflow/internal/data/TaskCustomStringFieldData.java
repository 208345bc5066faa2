/*
 * Holds one named string value that belongs to a parent record, with its own key and the parent's
 * key kept by the inherited base. Values are read through getters and changed only through setters
 * that clone this instance and return the altered copy. Equality and hashing cover the inherited
 * state plus name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * Entity class; setters return a modified copy and leave this instance unchanged.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskCustomStringFieldData extends PersistentChildObject {

  private String name;
  private String value;

  /**
   * The own id is a nullable Long while the parent id is a primitive long, so an instance can
   * exist without its own key but not without a parent key.
   */
  public TaskCustomStringFieldData(Long taskCustomStringFieldId, long taskId, String name, String value) {
    super(taskCustomStringFieldId, taskId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public TaskCustomStringFieldData setName(String name) {
    try {
      // Any throwable from clone, checked or not, is handed to sneakyThrow and rethrown as it is
      // instead of being wrapped.
      TaskCustomStringFieldData data = (TaskCustomStringFieldData) this.clone();
      data.name = name;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getValue() {
    return value;
  }

  public TaskCustomStringFieldData setValue(String value) {
    try {
      TaskCustomStringFieldData data = (TaskCustomStringFieldData) this.clone();
      data.value = value;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskCustomStringFieldId() {
    // If the instance was built with a null id, unboxing the key here throws NullPointerException.
    return (Long) this.getKey();
  }

  public long getTaskId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskCustomStringFieldData) {
      TaskCustomStringFieldData other = (TaskCustomStringFieldData) obj;
      return super.equals(other)
              && Objects.equals(this.name, other.name)
              && Objects.equals(this.value, other.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(),
            this.name,
            this.value);
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
