/*
 * Collects task values through chained setters and assembles one ElasticTask from them in
 * toElasticTask. Defaults matter: both name lists start empty and the modified timestamp starts at
 * the moment the builder was created, so a task built without setting it still gets a version.
 * Names are wrapped into ElasticResponsible and ElasticWorker records only at build time, and the
 * version is always taken from the modified timestamp.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.workflow.index.custom.field.impl.ElasticCustomFields;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ElasticTaskBuilder {
  private long id;
  private String uuid;
  /**
   * Default empty list, so toElasticTask can stream it without a null check when no responsibles
   * were set.
   */
  private List<String> responsibleNames = new ArrayList<>();
  private List<String> originalResponsibleNames = new ArrayList<>();
  private String workerName;
  private String state;
  private String  businessState;
  private Date startTimestamp;
  private Date endTimestamp;
  /**
   * Set at builder creation; also feeds the version, so leaving it unset yields the creation time
   * as version.
   */
  private Date modifiedTimestamp = new Date();
  private Date expiryTimestamp;
  private boolean isExpired;
  private String priority;
  private String category;
  private Long businessRuntime;
  private Long workingTime;
  private long numberOfResumes;
  private ElasticCustomFields customFields;

  public ElasticTaskBuilder id(long id) {
    this.id=id;
    return this;
  }
  
  public ElasticTaskBuilder uuid(String uuid) {
    this.uuid=uuid;
    return this;
  }
  
  /**
   * Stores the caller's list reference; it is only read when toElasticTask copies it into a new
   * list.
   */
  public ElasticTaskBuilder responsibleNames(List<String> responsibleNames) {
    this.responsibleNames=responsibleNames;
    return this;
  }
  
  /**
   * List.of rejects null elements, so a null name in the varargs throws NullPointerException here.
   */
  public ElasticTaskBuilder responsibleNames(String... responsibleNames) {
    this.responsibleNames=List.of(responsibleNames);
    return this;
  }
  
  public ElasticTaskBuilder originalResponsibleNames(List<String> originalResponsibleNames) {
    this.originalResponsibleNames=originalResponsibleNames;
    return this;
  }
  
  public ElasticTaskBuilder originalResponsibleNames(String... originalResponsibleNames) {
    this.originalResponsibleNames=List.of(originalResponsibleNames);
    return this;
  }
  
  /**
   * For a single argument Java picks this overload over the varargs one; a null name throws
   * NullPointerException from List.of.
   */
  public ElasticTaskBuilder responsibleNames(String responsibleName) {
    this.responsibleNames=List.of(responsibleName);
    return this;
  }
  
  public ElasticTaskBuilder originalResponsibleNames(String originalResponsibleName) {
    this.originalResponsibleNames=List.of(originalResponsibleName);
    return this;
  }
  
  public ElasticTaskBuilder workerName(String workerName) {
    this.workerName=workerName;
    return this;
  }
  
  public ElasticTaskBuilder state(String state) {
    this.state=state;
    return this;
  }
  
  public ElasticTaskBuilder businessState(String businessState) {
    this.businessState=businessState;
    return this;
  }
  
  public ElasticTaskBuilder priority(String priority) {
    this.priority=priority;
    return this;
  }
  
  public ElasticTaskBuilder category(String category) {
    this.category=category;
    return this;
  }
  
  public ElasticTaskBuilder isExpired(boolean isExpired) {
    this.isExpired=isExpired;
    return this;
  }
  
  public ElasticTaskBuilder startTimestamp(Date startTimestamp) {
    this.startTimestamp=startTimestamp;
    return this;
  }
  
  public ElasticTaskBuilder endTimestamp(Date endTimestamp) {
    this.endTimestamp=endTimestamp;
    return this;
  }
  
  /**
   * Must not be null, because toElasticTask calls getTime on it to derive the version.
   */
  public ElasticTaskBuilder modifiedTimestamp(Date modifiedTimestamp) {
    this.modifiedTimestamp=modifiedTimestamp;
    return this;
  }
  
  public ElasticTaskBuilder expiryTimestamp(Date expiryTimestamp) {
    this.expiryTimestamp=expiryTimestamp;
    return this;
  }
  
  public ElasticTaskBuilder businessRuntime(Long businessRuntime) {
    this.businessRuntime=businessRuntime;
    return this;
  }
  
  public ElasticTaskBuilder workingTime(Long workingTime) {
    this.workingTime=workingTime;
    return this;
  }
  
  public ElasticTaskBuilder numberOfResumes(long numberOfResumes) {
    this.numberOfResumes=numberOfResumes;
    return this;
  }
  
  public ElasticTaskBuilder customFields(ElasticCustomFields customFields) {
    this.customFields=customFields;    
    return this;
  }
  
  public ElasticTask toElasticTask() {
    // Mapping to new lists means later changes to the lists passed to the setters do not reach the
    // built record.
    var responsibles = responsibleNames.stream().map(ElasticResponsible::new).toList();
    var originalResponsibles = originalResponsibleNames.stream().map(ElasticResponsible::new).toList();
    // the modification time serves as the document version
    return new ElasticTask(id, uuid, responsibles, originalResponsibles, new ElasticWorker(workerName), state,
        businessState, startTimestamp, endTimestamp, modifiedTimestamp, expiryTimestamp, isExpired,
        priority, businessRuntime, workingTime, numberOfResumes, category,
        customFields, modifiedTimestamp.getTime());
  }

}
