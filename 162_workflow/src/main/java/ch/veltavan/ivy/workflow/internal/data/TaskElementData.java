/*
 * Describes one element record under a parent whose key getProcessModelVersionId reads: a string
 * element id and two int attributes, with its own key and the parent key in the inherited base.
 * Each setter clones this instance, sets one field on the clone and returns it. Equality and
 * hashing combine the inherited state with all three fields.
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
@OnDeleteParentInvalidateThisCache("ProcessModelVersionData")
public final class TaskElementData extends PersistentChildObject {

  private String processElementId;
  /**
   * joinPathes and kind are plain ints with no range check in this class; any value passed,
   * including zero or negatives, is stored as given.
   */
  private int joinPathes;
  private int kind;

  /**
   * A null taskElementId is accepted, but getTaskElementId would then throw NullPointerException
   * when unboxing the key.
   */
  public TaskElementData(Long taskElementId, long processModelVersionId, String processElementId, int joinPathes, int kind) {
    super(taskElementId, processModelVersionId);
    this.processElementId = processElementId;
    this.joinPathes = joinPathes;
    this.kind = kind;
  }

  public String getProcessElementId() {
    return processElementId;
  }

  public TaskElementData setProcessElementId(String processElementId) {
    try {
      TaskElementData data = (TaskElementData) this.clone();
      data.processElementId = processElementId;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public int getJoinPathes() {
    return joinPathes;
  }

  public TaskElementData setJoinPathes(int joinPathes) {
    try {
      TaskElementData data = (TaskElementData) this.clone();
      data.joinPathes = joinPathes;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public int getKind() {
    return kind;
  }

  public TaskElementData setKind(int kind) {
    try {
      TaskElementData data = (TaskElementData) this.clone();
      data.kind = kind;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskElementId() {
    return (Long) this.getKey();
  }

  public long getProcessModelVersionId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskElementData) {
      TaskElementData other = (TaskElementData) obj;
      // Objects.equals boxes the ints into Integer, which compares by value, so this matches
      // comparing the fields with ==.
      return super.equals(other)
              && Objects.equals(this.processElementId, other.processElementId)
              && Objects.equals(this.joinPathes, other.joinPathes)
              && Objects.equals(this.kind, other.kind);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Objects.hash starts at 1 and for each value takes 31 times the running result plus that
    // value's hash, so order matters: joinPathes 1 with kind 2 hashes differently from joinPathes
    // 2 with kind 1.
    return Objects.hash(super.hashCode(),
            this.processElementId,
            this.joinPathes,
            this.kind);
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
