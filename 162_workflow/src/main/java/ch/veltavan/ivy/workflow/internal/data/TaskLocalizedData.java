/*
 * Holds the name and description of a parent record for one language id, with its own key and the
 * parent key in the inherited base. Nothing in this class stops two instances from sharing the
 * same parent and language id. Setters hand back a changed clone; equality and hashing cover the
 * inherited state, language id, name and description.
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
public final class TaskLocalizedData extends PersistentChildObject {

  private long languageId;
  private String name;
  private String description;

  /**
   * Only the own id may be null; the parent id and the language id are primitives and must always
   * be given.
   */
  public TaskLocalizedData(Long taskLocalizedId, long taskId, long languageId, String name,
          String description) {
    super(taskLocalizedId, taskId);
    this.languageId = languageId;
    this.name = name;
    this.description = description;
  }

  public long getLanguageId() {
    return languageId;
  }

  public TaskLocalizedData setLanguageId(long languageId) {
    try {
      TaskLocalizedData data = (TaskLocalizedData) this.clone();
      data.languageId = languageId;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getName() {
    return name;
  }

  public TaskLocalizedData setName(String name) {
    try {
      TaskLocalizedData data = (TaskLocalizedData) this.clone();
      data.name = name;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getDescription() {
    return description;
  }

  public TaskLocalizedData setDescription(String description) {
    try {
      TaskLocalizedData data = (TaskLocalizedData) this.clone();
      data.description = description;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskLocalizedId() {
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
    if (obj instanceof TaskLocalizedData) {
      TaskLocalizedData other = (TaskLocalizedData) obj;
      // languageId is boxed to Long for Objects.equals, which compares the numeric values, so this
      // is the same as comparing with ==.
      return super.equals(other)
              && Objects.equals(this.languageId, other.languageId)
              && Objects.equals(this.name, other.name)
              && Objects.equals(this.description, other.description);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Long.hashCode folds the high and low 32 bits together, so language ids 1 and 4294967296 both
    // hash to 1 here and are told apart only by equals.
    return Objects.hash(super.hashCode(),
            this.languageId,
            this.name,
            this.description);
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
