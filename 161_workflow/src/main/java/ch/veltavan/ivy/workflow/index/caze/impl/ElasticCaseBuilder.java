/*
 * Mutable builder that collects case fields one call at a time and produces an ElasticCase. The
 * creator and the owners are kept as plain names and become ElasticUser objects only when
 * toElasticCase runs.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.workflow.index.custom.field.impl.ElasticCustomFields;
import ch.veltavan.ivy.workflow.index.task.impl.ElasticTask;
import ch.veltavan.ivy.workflow.index.user.impl.ElasticUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ElasticCaseBuilder {

  private long id;
  private String uuid;
  private boolean isBusinessCase;
  private String creatorName;
  /**
   * Starts as an empty list, so a case built without owners gets no owners rather than a failure.
   */
  private List<String> ownerNames = new ArrayList<>();
  private String state;
  private String businessState;
  private Date startTimestamp;
  private Date endTimestamp;
  /**
   * Defaults to the builder's creation time, so a version exists even if no timestamp is set.
   * Setting null makes toElasticCase throw at getTime.
   */
  private Date modifiedTimestamp = new Date();
  private String priority;
  private String category;
  private String stage;
  private Long businessRuntime;
  private Long workingTime;
  /**
   * Left null unless it is set; the JSON then omits customFields.
   */
  private ElasticCustomFields customFields;
  /**
   * Left null unless it is set; the JSON then omits tasks.
   */
  private List<ElasticTask> tasks;


  public ElasticCaseBuilder id(long id) {
    this.id = id;
    return this;
  }

  public ElasticCaseBuilder uuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  public ElasticCaseBuilder isBusinessCase(boolean isBusinessCase) {
    this.isBusinessCase = isBusinessCase;
    return this;
  }

  public ElasticCaseBuilder creatorName(String workerName) {
    this.creatorName = workerName;
    return this;
  }

  /**
   * The list is stored as given, not copied; a null list would make toElasticCase fail when it
   * streams the owners.
   */
  public ElasticCaseBuilder ownerNames(List<String> ownerNames) {
    this.ownerNames = ownerNames;
    return this;
  }

  public ElasticCaseBuilder state(String state) {
    this.state = state;
    return this;
  }

  public ElasticCaseBuilder businessState(String businessState) {
    this.businessState = businessState;
    return this;
  }

  public ElasticCaseBuilder priority(String priority) {
    this.priority = priority;
    return this;
  }

  public ElasticCaseBuilder category(String category) {
    this.category = category;
    return this;
  }

  public ElasticCaseBuilder stage(String stage) {
    this.stage = stage;
    return this;
  }

  public ElasticCaseBuilder startTimestamp(Date startTimestamp) {
    this.startTimestamp = startTimestamp;
    return this;
  }

  public ElasticCaseBuilder endTimestamp(Date endTimestamp) {
    this.endTimestamp = endTimestamp;
    return this;
  }

  public ElasticCaseBuilder modifiedTimestamp(Date modifiedTimestamp) {
    this.modifiedTimestamp = modifiedTimestamp;
    return this;
  }

  public ElasticCaseBuilder businessRuntime(Long businessRuntime) {
    this.businessRuntime = businessRuntime;
    return this;
  }

  public ElasticCaseBuilder workingTime(Long workingTime) {
    this.workingTime = workingTime;
    return this;
  }

  public ElasticCaseBuilder customFields(ElasticCustomFields customFields) {
    this.customFields = customFields;
    return this;
  }

  public ElasticCaseBuilder tasks(List<ElasticTask> tasks) {
    this.tasks = tasks;
    return this;
  }

  /**
   * The version is the modified timestamp in milliseconds; for example, a timestamp 1000 ms after
   * the epoch gives version 1000.
   */
  public ElasticCase toElasticCase() {
    // Each owner name becomes its own ElasticUser, in the order of the list.
    List<ElasticUser> owners = ownerNames.stream().map(owner -> ElasticUser.create(owner).toElasticUser()).toList();
    return new ElasticCase(id, uuid, isBusinessCase,
            ElasticUser.create(creatorName).toElasticUser(),
            owners, state,
            businessState, startTimestamp,
            endTimestamp, modifiedTimestamp, priority,
            businessRuntime, workingTime, category,
            stage, customFields, tasks, modifiedTimestamp.getTime());
  }

}
