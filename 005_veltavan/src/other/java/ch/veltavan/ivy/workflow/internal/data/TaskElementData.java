/*
 * Holds one task element record as a persistent child keyed by its own id under a parent project
 * id, with class annotations that link it to "ProjectData" and its cache. It carries a process
 * element id and two int values. Each is read by a getter and replaced by a setter that returns a
 * modified clone, and equals and hashCode cover all three fields plus the superclass.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("ProjectData")
public final class TaskElementData extends PersistentChildObject {

  private String processElementId;
  private int joinPathes;
  private int kind;

  /**
   * taskElementId and projectId become the superclass key and parent key, which getTaskElementId
   * and getProjectId read back.
   */
  public TaskElementData(Long taskElementId, long projectId, String processElementId, int joinPathes, int kind) {
    super(taskElementId, projectId);
    this.processElementId = processElementId;
    this.joinPathes = joinPathes;
    this.kind = kind;
  }

  public String getProcessElementId() {
    return processElementId;
  }

  public TaskElementData setProcessElementId(String newValue) {
    // Only the clone is written, so callers must keep the returned object.
    TaskElementData changedModel = (TaskElementData) clone();
    changedModel.processElementId = newValue;
    return changedModel;
  }

  public int getJoinPathes() {
    return joinPathes;
  }

  public TaskElementData setJoinPathes(int newValue) {
    TaskElementData changedModel = (TaskElementData) clone();
    changedModel.joinPathes = newValue;
    return changedModel;
  }

  public int getKind() {
    return kind;
  }

  public TaskElementData setKind(int newValue) {
    TaskElementData changedModel = (TaskElementData) clone();
    changedModel.kind = newValue;
    return changedModel;
  }

  public long getTaskElementId() {
    // Casts the key to Long and unboxes it, so a null key throws NullPointerException.
    return (Long) getKey();
  }

  public long getProjectId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TaskElementData other)) {
      return false;
    }
    if (super.equals(other)
        && Objects.equals(processElementId, other.processElementId)
        && Objects.equals(joinPathes, other.joinPathes)
        && Objects.equals(kind, other.kind)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal elements hash equal.
    return Objects.hash(super.hashCode(), processElementId, joinPathes, kind);
  }
}
