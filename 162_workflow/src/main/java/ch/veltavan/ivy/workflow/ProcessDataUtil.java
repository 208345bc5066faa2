/*
 * Returns a task's process data, preferring the element-specific data for pid when the task is
 * RESUMED or CREATED.
 */
package ch.veltavan.ivy.workflow;

/**
 * Retrieves the current process data on demand.
 */
public class ProcessDataUtil {

  public static IProcessData getProcessData(ITask task, String pid) {
    IProcessData processData = read(task, pid);
    // If the element data is null, the task-wide internal data is used instead.
    if (processData == null) {
      processData = task.getInternalProcessData();
    }
    return processData;
  }

  private static IProcessData read(ITask task, String pid) {
    if (task.getState() == TaskState.RESUMED ||
        task.getState() == TaskState.CREATED) {
      return task.getInternalProcessElementProcessData(pid);
    }
    return task.getInternalProcessData();
  }
}
