package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * This is used to define the failure behaviour for this task. This value is
 * ignored for non system tasks.
 */
@SuppressWarnings("all")
@PublicAPI
public enum SystemTaskFailureBehaviour {

  /**
   * In case this task fails it is marked as defective. It keeps its current
   * state and the log is written. This keeps the task in the current step and
   * can be used to proceed with resume.
   */
  @PublicAPI
  FAIL_TASK_DO_RETRY,

  /**
   * In case this task fails it is marked as defective. It keeps its current
   * state and the log is written. This task will not be restarted.
   */
  @PublicAPI
  FAIL_TASK_DO_NOT_RETRY,

  /**
   * In case this task fails it is destroyed. No log is written. Information
   * about the failures are only available in the according stats table.
   */
  @PublicAPI
  DESTROY_TASK,

  /**
   * In case this task fails it is marked as defective. It keeps its current
   * state and the log is written. Creating the case is protected with a
   * database transaction and all related runtime object are destroyed.
   */
  @PublicAPI
  DESTROY_CASE

}
