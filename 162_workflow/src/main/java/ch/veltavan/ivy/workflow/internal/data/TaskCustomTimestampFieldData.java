/*
 * Keeps a named point in time for a parent record, with its own key and the parent key held by the
 * inherited base. Setters return a clone carrying the new name or timestamp, and equality and
 * hashing combine the inherited state with both fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * Entity class; setters return a modified copy and leave this instance unchanged.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskCustomTimestampFieldData extends PersistentChildObject {

  private String name;
  /**
   * The constructor and setValue keep the given Date object and getValue returns it as is, so
   * changing that Date object also changes what equals and hashCode see on this instance.
   */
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
    try {
      TaskCustomTimestampFieldData data = (TaskCustomTimestampFieldData) this.clone();
      data.name = name;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Date getValue() {
    return value;
  }

  public TaskCustomTimestampFieldData setValue(Date value) {
    try {
      TaskCustomTimestampFieldData data = (TaskCustomTimestampFieldData) this.clone();
      data.value = value;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskCustomTimestampFieldId() {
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
    if (obj instanceof TaskCustomTimestampFieldData) {
      TaskCustomTimestampFieldData other = (TaskCustomTimestampFieldData) obj;
      // Date.equals compares millisecond time values, so two distinct Date objects for the same
      // instant count as equal; two nulls also match.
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
    // Because T is inferred as RuntimeException where this is called, no throws clause is needed;
    // the cast is erased, so the caught throwable leaves unchanged.
    throw (T) thrown;
  }
}
