package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * The properties specific to task switch events only. Additionally
 * one may query other general task properties {@link TaskProperty }
 * 
 */
@PublicAPI
@Deprecated(forRemoval = true, since="12.0")
public enum TaskSwitchEventProperty implements IProperty {
  
  /**
   * The specific task switched timestamp of the task switch event. 
   * 
   * The execution timestamp represents the actual end or start timestamp of the executed task element
   * that was switched (start, next resume, pause, etc.).
   * 
   * In contrast to a situation where you use a report to query the number of users which have paused the corresponding
   * task of the element at 1/1/2011, the returned listed task switch events may have completely different
   * timestamp values. This might occur in case a task was suspended and resumed multiple times at different timestamps
   * during its lifetime. In case isUniqueUser is set on the filter the timestamps
   * will be consolidated. But even when this is set, a task may still have multiple active and passive task switch events
   * which result in either the same user activation numbers or the same worker numbers. These numbers will also be consolidated in case
   * the switch actions are similar, for example both are active task switch events.
   */
  @PublicAPI
  EXECUTION_TIMESTAMP("ExecutionTimestamp");
  
  
  /**
   * EXECUTION_TIMESTAMP, the only constant, gives "ExecutionTimestamp". The task properties named
   * in the Javadoc live in TaskProperty, a separate enum, not here.
   */
  private final String name;
  
  /**
   * Explicitly private, as enum constructors always are. The single constant above is the only
   * instance.
   */
  private TaskSwitchEventProperty(String name) {
    this.name = name;
  }
  
  @Override
  public String getName() {
    return name;
  }
}
