/*
 * Links a task to one responsible party, given by an id string and a ResponsibleKind. It is a
 * child record keyed to the task id, with cache annotations naming TaskData. Both fields change
 * only through setters that return a modified clone(), so the receiver keeps its values. equals
 * and hashCode use the base state, responsibleId and kind.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskResponsibleData extends PersistentChildObject {

  private String responsibleId;
  /**
   * kind is compared with Objects.equals, so a null kind equals only another null kind.
   */
  private ResponsibleKind kind;

  public TaskResponsibleData(
      Long taskResponsibleId,
      long taskId,
      String responsibleId,
      ResponsibleKind kind) {
    super(taskResponsibleId, taskId);
    this.responsibleId = responsibleId;
    this.kind = kind;
  }

  public String getResponsibleId() {
    return responsibleId;
  }

  public TaskResponsibleData setResponsibleId(String responsibleId) {
    var data = (TaskResponsibleData) clone();
    data.responsibleId = responsibleId;
    return data;
  }

  public ResponsibleKind getKind() {
    return kind;
  }

  public TaskResponsibleData setKind(ResponsibleKind kind) {
    var data = (TaskResponsibleData) clone();
    data.kind = kind;
    return data;
  }

  public long getTaskResponsibleId() {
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
    if (obj instanceof TaskResponsibleData) {
      TaskResponsibleData other = (TaskResponsibleData) obj;
      // The same responsibleId with a different kind gives unequal objects, so both fields
      // together decide equality alongside the base state.
      return super.equals(other)
          && Objects.equals(responsibleId, other.responsibleId)
          && Objects.equals(kind, other.kind);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        responsibleId,
        kind);
  }

}
