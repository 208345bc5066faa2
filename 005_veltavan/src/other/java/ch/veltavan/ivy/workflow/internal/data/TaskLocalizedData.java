/*
 * Keeps a task's name and description in one language, as a child record whose parent key is the
 * task id; the cache annotations name TaskData as the parent. Each setter copies the object
 * through clone(), changes one field on the copy and returns it. A chain such as
 * data.setName(n).setDescription(d) therefore yields a new object at each step, while the receiver
 * keeps its values. equals and hashCode both cover the base state plus languageId, name and
 * description, so they stay consistent.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskLocalizedData extends PersistentChildObject {

  private long languageId;
  private String name;
  private String description;

  public TaskLocalizedData(
      Long taskLocalizedId,
      long taskId,
      long languageId,
      String name,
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
    var data = (TaskLocalizedData) clone();
    data.languageId = languageId;
    return data;
  }

  public String getName() {
    return name;
  }

  public TaskLocalizedData setName(String name) {
    var data = (TaskLocalizedData) clone();
    data.name = name;
    return data;
  }

  public String getDescription() {
    return description;
  }

  public TaskLocalizedData setDescription(String description) {
    var data = (TaskLocalizedData) clone();
    data.description = description;
    return data;
  }

  public long getTaskLocalizedId() {
    return (Long) getKey();
  }

  public long getTaskId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // An instanceof check is enough here because the class is final, so no subclass can make
    // equals asymmetric.
    if (obj instanceof TaskLocalizedData) {
      TaskLocalizedData other = (TaskLocalizedData) obj;
      return super.equals(other)
          && Objects.equals(languageId, other.languageId)
          && Objects.equals(name, other.name)
          && Objects.equals(description, other.description);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        languageId,
        name,
        description);
  }

}
