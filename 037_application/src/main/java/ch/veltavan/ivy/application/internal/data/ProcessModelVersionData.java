/*
 * Holds one process model version as a value object: the version id and the owning process model
 * id go to the PersistentChildObject base, and eight plain fields carry the version data. Each
 * setter clones the object and changes only the copy, so callers must use the returned object, and
 * the instance they called on keeps its old values. equals and hashCode both combine the base's
 * result with all eight fields, so two copies are equal only when every field matches.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Every setter works on a clone, so an instance kept under these caching annotations is never
 * altered through its own setters.
 */
@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ProcessModelData")
public final class ProcessModelVersionData extends PersistentChildObject {

  private int versionNumber;
  private int state;
  private int releaseState;
  private Date releaseTimestamp;
  private String projectDirectory;
  private String projectName;
  private String projectHash;
  private Date lastChangeDate;

  /**
   * The version id is a boxed Long, so null can be passed for it, while the parent process model
   * id is a primitive long; both go straight to the base constructor.
   */
  public ProcessModelVersionData(Long processModelVersionId, long processModelId,
          int versionNumber, int state, int releaseState,
          Date releaseTimestamp, String projectDirectory, String projectName, String projectHash, Date lastChangeDate) {
    super(processModelVersionId, processModelId);
    this.versionNumber = versionNumber;
    this.state = state;
    this.releaseState = releaseState;
    this.releaseTimestamp = releaseTimestamp;
    this.projectDirectory = projectDirectory;
    this.projectName = projectName;
    this.projectHash = projectHash;
    this.lastChangeDate = lastChangeDate;
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  @SneakyThrows
  public ProcessModelVersionData setVersionNumber(int versionNumber) {
    var data = (ProcessModelVersionData) clone();
    data.versionNumber = versionNumber;
    return data;
  }

  public int getState() {
    return state;
  }

  @SneakyThrows
  public ProcessModelVersionData setState(int state) {
    var data = (ProcessModelVersionData) clone();
    data.state = state;
    return data;
  }

  public int getReleaseState() {
    return releaseState;
  }

  @SneakyThrows
  public ProcessModelVersionData setReleaseState(int releaseState) {
    var data = (ProcessModelVersionData) clone();
    data.releaseState = releaseState;
    return data;
  }

  public Date getReleaseTimestamp() {
    return releaseTimestamp;
  }

  @SneakyThrows
  public ProcessModelVersionData setReleaseTimestamp(Date releaseTimestamp) {
    var data = (ProcessModelVersionData) clone();
    data.releaseTimestamp = releaseTimestamp;
    return data;
  }

  public String getProjectDirectory() {
    return projectDirectory;
  }

  @SneakyThrows
  public ProcessModelVersionData setProjectDirectory(String projectDirectory) {
    var data = (ProcessModelVersionData) clone();
    data.projectDirectory = projectDirectory;
    return data;
  }

  public String getProjectName() {
    return projectName;
  }

  @SneakyThrows
  public ProcessModelVersionData setProjectName(String projectName) {
    var data = (ProcessModelVersionData) clone();
    data.projectName = projectName;
    return data;
  }

  public String getProjectHash() {
    return projectHash;
  }

  @SneakyThrows
  public ProcessModelVersionData setProjectHash(String projectHash) {
    var data = (ProcessModelVersionData) clone();
    data.projectHash = projectHash;
    return data;
  }

  public Date getLastChangeDate() {
    return lastChangeDate;
  }

  @SneakyThrows
  public ProcessModelVersionData setLastChangeDate(Date lastChangeDate) {
    var data = (ProcessModelVersionData) clone();
    data.lastChangeDate = lastChangeDate;
    return data;
  }

  /**
   * Casts the base key to Long and unboxes it, so a null key throws NullPointerException here.
   */
  public long getProcessModelVersionId() {
    return (Long) getKey();
  }

  /**
   * Reads the parent key the same way, with the same NullPointerException on null.
   */
  public long getProcessModelId() {
    return (Long) getParentKey();
  }

  /**
   * Because the class is final, the pattern match accepts only this exact type. super.equals must
   * agree before the eight fields are compared with null-safe Objects.equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof ProcessModelVersionData other) {
      return super.equals(other)
              && Objects.equals(versionNumber, other.versionNumber)
              && Objects.equals(state, other.state)
              && Objects.equals(releaseState, other.releaseState)
              && Objects.equals(releaseTimestamp, other.releaseTimestamp)
              && Objects.equals(projectDirectory, other.projectDirectory)
              && Objects.equals(projectName, other.projectName)
              && Objects.equals(projectHash, other.projectHash)
              && Objects.equals(lastChangeDate, other.lastChangeDate);
    }
    return false;

  }

  /**
   * Hashes exactly the inputs that equals compares, so equal objects give equal hash codes; the
   * int fields are boxed for Objects.hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), versionNumber, state,
            releaseState, releaseTimestamp, projectDirectory, projectName, projectHash, lastChangeDate);
  }
}
