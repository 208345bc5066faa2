/*
 * Stores a single named text value owned by a parent record; the own key and the parent key live
 * in the inherited base and are read back as longs. Each setter clones this instance, assigns one
 * field on the clone and returns it, so references to the old instance keep the old value.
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
public final class TaskCustomTextFieldData extends PersistentChildObject {

  private String name;
  private String value;

  /**
   * A null id is accepted here, but getTaskCustomTextFieldId then fails with NullPointerException
   * when it unboxes the key.
   */
  public TaskCustomTextFieldData(Long taskCustomTextFieldId, long taskId, String name, String value) {
    super(taskCustomTextFieldId, taskId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public TaskCustomTextFieldData setName(String name) {
    try {
      TaskCustomTextFieldData data = (TaskCustomTextFieldData) this.clone();
      data.name = name;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getValue() {
    return value;
  }

  public TaskCustomTextFieldData setValue(String value) {
    try {
      TaskCustomTextFieldData data = (TaskCustomTextFieldData) this.clone();
      data.value = value;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskCustomTextFieldId() {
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
    if (obj instanceof TaskCustomTextFieldData) {
      TaskCustomTextFieldData other = (TaskCustomTextFieldData) obj;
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
    // T is inferred as RuntimeException at the call site, so the compiler asks for no throws
    // clause; the erased cast does nothing at run time and the original throwable propagates. The
    // return type only lets callers write throw sneakyThrow(e); the method never returns.
    throw (T) thrown;
  }
}
