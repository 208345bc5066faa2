/*
 * Field names for task properties, held as plain string constants in an interface.
 * RESPONSIBLE_NAME and WORKER_NAME both hold 'name', so the text alone does not tell which of the
 * two a field is.
 */
package ch.veltavan.ivy.workflow.internal.task;

public interface TaskField
{
  String ID = "id";
  String UUID = "uuid";
  String START_TIMESTAMP = "startTimestamp";
  String END_TIMESTAMP = "endTimestamp";
  String STATE = "state";
  String BUSINESS_STATE = "businessState";
  String MODIFIED_TIMESTAMP = "modifiedTimestamp";
  String EXPIRY_TIMESTAMP = "expiryTimestamp";
  String PRIORITY = "priority";
  String CATEGORY = "category";
  String IS_EXPIRED = "isExpired";

  String RESPONSIBLE_NAME = "name";
  String RESPONSIBLES = "responsibles";
  String ORIGINAL_RESPONSIBLES = "originalResponsibles";
  
  String WORKER = "worker";
  String WORKER_NAME = "name";

  String BUSINESS_RUNTIME = "businessRuntime";
  String WORKING_TIME = "workingTime";
  
  /**
   * The number of times a task was resumed
   */
  String NUMBER_OF_RESUMES = "numberOfResumes";

}
