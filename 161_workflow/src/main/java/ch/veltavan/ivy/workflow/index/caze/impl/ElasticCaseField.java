/*
 * Defines the field names of an indexed case document as string constants. Case-level names are
 * plain. The TASKS_ names join "tasks" and a field with a dot, giving paths such as
 * "tasks.startTimestamp" into the nested task entries. Most of them reuse the case-level
 * constants, so both levels are spelled alike.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

public interface ElasticCaseField {
  String ID = "id";
  String UUID = "uuid";
  String IS_BUSINESS_CASE = "isBusinessCase";
  String START_TIMESTAMP = "startTimestamp";
  String END_TIMESTAMP = "endTimestamp";
  String EXPIRY_TIMESTAMP = "expiryTimestamp";
  String STATE = "state";
  String BUSINESS_STATE = "businessState";
  String CREATOR = "creator";
  String OWNERS = "owners";
  String MODIFIED_TIMESTAMP = "modifiedTimestamp";
  String PRIORITY = "priority";
  String BUSINESS_RUNTIME = "businessRuntime";
  String WORKING_TIME = "workingTime";
  String CATEGORY = "category";
  String STAGE = "stage";
  String CUSTOM_FIELDS = "customFields";
  String TASKS = "tasks";
  String TASKS_START_TIMESTAMP = TASKS + '.' + START_TIMESTAMP;
  String TASKS_END_TIMESTAMP = TASKS + '.' + END_TIMESTAMP;
  String TASKS_EXPIRY_TIMESTAMP = TASKS + '.' + EXPIRY_TIMESTAMP;
  String TASKS_STATE = TASKS + '.' + STATE;
  String TASKS_BUSINESS_STATE = TASKS + '.' + BUSINESS_STATE;
  String TASKS_RESPONSIBLES = TASKS + ".responsibles";
  String TASKS_ORIGINAL_RESPONSIBLES = TASKS + ".originalResponsibles";
  /**
   * Unlike the other TASKS_ constants this one has no prefix: it is the bare name, relative to an
   * entry under tasks.responsibles rather than a full path.
   */
  String TASKS_RESPONSIBLE_NAME = "name";
  String TASKS_WORKER = TASKS + ".worker";
  /**
   * Likewise bare, relative to the tasks.worker entry.
   */
  String TASKS_WORKER_NAME = "name";
  String TASKS_MODIFIED_TIMESTAMP = TASKS + '.' + MODIFIED_TIMESTAMP;
  String TASKS_IS_EXPIRED = TASKS + '.' + "isExpired";
  String TASKS_PRIORITY = TASKS + '.' + PRIORITY;
  String TASKS_BUSINESS_RUNTIME = TASKS + '.' + BUSINESS_RUNTIME;
  String TASKS_WORKING_TIME = TASKS + '.' + WORKING_TIME;
  String TASKS_NUMBER_OF_RESUMES = TASKS + "." + "numberOfResumes";
  String TASKS_CATEGORY = TASKS + "." + CATEGORY;
  String TASKS_CUSTOM_FIELDS = TASKS + "." + CUSTOM_FIELDS;
}
