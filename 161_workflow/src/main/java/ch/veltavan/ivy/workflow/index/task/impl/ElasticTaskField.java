/*
 * JSON key names for the task document, shared by the Jackson annotations of ElasticTask,
 * ElasticResponsible and ElasticWorker. RESPONSIBLE_NAME and WORKER_NAME are both "name" because
 * they sit inside nested objects, e.g. "worker": {"name": ...}.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

public interface ElasticTaskField {

  String ID="id";
  String UUID="uuid";
  String START_TIMESTAMP="startTimestamp";
  String END_TIMESTAMP="endTimestamp";
  String EXPIRY_TIMESTAMP="expiryTimestamp";
  String STATE="state";
  String BUSINESS_STATE="businessState";
  String RESPONSIBLES="responsibles";
  String ORIGINAL_RESPONSIBLES="originalResponsibles";
  String RESPONSIBLE_NAME="name";
  String WORKER="worker";
  String WORKER_NAME="name";
  String MODIFIED_TIMESTAMP="modifiedTimestamp";
  String IS_EXPIRED="isExpired";
  String PRIORITY="priority";
  String BUSINESS_RUNTIME="businessRuntime";
  String WORKING_TIME="workingTime";
  String NUMBER_OF_RESUMES="numberOfResumes";
  String CATEGORY="category";
  String CUSTOM_FIELDS="customFields";
}
