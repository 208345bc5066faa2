package ch.veltavan.ivy.process.schema.wf;

/**
 * Overrides the default behavior for the task priority.
 */
public class PrioritySchema
{
  /**
   * The level of the priority.
   */
  public LevelSchema level;
  /**
   * If level is 'SCRIPT', the script will be executed and returns an 'int' value (1 = highest, 3 = lowest) for the calculation of the priority.
   * The script can access the context variable 'task' of 'ITaskDescriptor' type through the matching data class 'ch.veltavan.ivy.workflow.ITask'.
   */
  public String script;
}
