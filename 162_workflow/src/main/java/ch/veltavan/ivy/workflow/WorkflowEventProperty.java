package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * Contains the properties for the workflow event.
 */
@PublicAPI
@Deprecated
public enum WorkflowEventProperty implements IProperty
{
  /**
   * Property to identify the issuing time of a case, task, or user event.
   */
  @PublicAPI
	EVENT_TIMESTAMP("EventTimestamp"),

  
  /**
   * Property to identify the type of a case, task, or user event.
   */
  @PublicAPI
	EVENT_KIND("EventKind"),

  
  /**
   * Property to compare with the user name of the triggering user.
   */
  @PublicAPI
	USER_NAME("UserName"),

  
  /**
   * Property to compare with the user id of the triggering user.
   */
  @PublicAPI
	USER_ID("UserId"),

  
  /**
   * Property to compare with the task id.
   */
  @PublicAPI
	TASK_ID("TaskId"),

  
  /**
   * Property to compare with the case id.
   */
  @PublicAPI
	CASE_ID("CaseId"),

  
  /**
   * Property to compare with the state of a task.
   */
  @PublicAPI
	TASK_STATE("TaskState"),

  
  /**
   * Property to compare with the state of a case.
   */
  @PublicAPI
	CASE_STATE("CaseState");


  /**
   * Fixed string returned by getName. SecurityMemberJoiner builds its USER_NAME join info with
   * this string, so changing a string changes how that join is built.
   */
  private String name;
  
  WorkflowEventProperty(String _name)
  {
    name = _name;
  }

  @Override
  public String getName()
  {
    return name;
  }
  
}
