/*
 * Holds the string names of case fields, plus task fields reached from a case under a "tasks."
 * prefix.
 */
package ch.veltavan.ivy.workflow.internal.caze;

/**
 * Interface of all available ICase fields
 */
public interface CaseField
{
  String ID = "id";
  String START_TIMESTAMP = "startTimestamp";
  String END_TIMESTAMP = "endTimestamp";
  String STATE = "state";
  String BUSINESS_STATE = "businessState";
  String MODIFIED_TIMESTAMP = "modifiedTimestamp";
  String PRIORITY = "priority";
  String CATEGORY = "category";
  String STAGE = "stage";
  String CREATOR = "creator";
  /**
   * Holds the bare "name" with no path, the same string as OWNER_NAME, TASKS_RESPONSIBLES_NAME and
   * TASKS_WORKER_NAME, so the value alone cannot tell these fields apart.
   */
  String CREATOR_NAME = "name";
  String OWNERS = "owners";
  String OWNER_NAME = "name";
  String BUSINESS_RUNTIME = "businessRuntime";
  String WORKING_TIME = "workingTime";
  String IS_BUSINESS_CASE = "isBusinessCase";

  /**
   * Ends in a dot, unlike the other constants; each TASKS_ constant below except those for names
   * is this prefix followed by a task field.
   */
  String TASKS = "tasks.";
  String TASKS_START_TIMESTAMP = "tasks.startTimestamp";
  String TASKS_END_TIMESTAMP = "tasks.endTimestamp";
  String TASKS_STATE = "tasks.state";
  String TASKS_BUSINESS_STATE = "tasks.businessState";
  String TASKS_MODIFIED_TIMESTAMP = "tasks.modifiedTimestamp";
  String TASKS_EXPIRY_TIMESTAMP = "tasks.expiryTimestamp";
  String TASKS_PRIORITY = "tasks.priority";
  String TASKS_CATEGORY = "tasks.category";
  String TASKS_IS_EXPIRED = "tasks.isExpired";
  String TASKS_RESPONSIBLES_NAME = "name";
  String TASKS_RESPONSIBLES = "tasks.responsibles";
  String TASKS_ORIGINAL_RESPONSIBLES = "tasks.originalResponsibles";
  String TASKS_WORKER = "tasks.worker";
  String TASKS_WORKER_NAME = "name";
  String TASKS_BUSINESS_RUNTIME = "tasks.businessRuntime";
  String TASKS_WORKING_TIME = "tasks.workingTime";
  String TASKS_NUMBER_OF_RESUMES = "tasks.numberOfResumes";
}
