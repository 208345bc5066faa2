/*
 * Picks, from a list of tasks, the first one whose process data carries the same call stack as a
 * reference task. It can then pass the process data it loaded along the way to the session's
 * process data cache. Process data is read once per task and kept in a map, so calling the cache
 * method after the comparison reuses those reads instead of loading them again.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.process.data.cache.SessionProcessDataCache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TaskCallStackComparator
{

  /**
   * Holds process data already loaded per task; it is filled only by the comparison and read by
   * the cache method.
   */
  private final Map<ITask, IProcessData> processDatas = new HashMap<>();
  private final WorkflowSession workflowSession;

  public TaskCallStackComparator(WorkflowSession workflowSession)
  {
    this.workflowSession = workflowSession;
  }

  ITask getFirstTaskWithCorrectCallStack(ITask referenceTask, List<ITask> tasksToCompare)
  {
    for (ITask task : tasksToCompare)
    {
      if (hasCorrectCallStack(referenceTask, task))
      {
        return task;
      }
    }
    return null;
  }

  void cacheAlreadyReadProcessDatas(List<ITask> joiningTasks)
  {
    SessionProcessDataCache cache = SessionProcessDataCache.getOrCreate(workflowSession);
    for (ITask joiningTask : joiningTasks)
    {
      IProcessData processData = processDatas.get(joiningTask);
      if (processData != null)
      {
        cache.cacheProcessDataOfJoiningTask((Task) joiningTask, processData);
      }
    }
  }

  private boolean hasCorrectCallStack(ITask referenceTask, ITask taskToCompare) 
  {
    ICallStack callStack1 = getCallStackOf(referenceTask);
    ICallStack callStack2 = getCallStackOf(taskToCompare);
    // Two tasks without call stacks match, while one with a call stack and one without never do.
    if (callStack1 == null && callStack2 == null)
    {
      return true;
    }
    if (callStack1 == null || callStack2 == null)
    {
      return false;
    }
    return Arrays.deepEquals(callStack1.getReturnAddressPath(), callStack2.getReturnAddressPath());    
  }

  private ICallStack getCallStackOf(ITask task) 
  {
    return getProcessDataOf(task).getCallStack();
  }

  private IProcessData getProcessDataOf(ITask task) 
  {
    return processDatas.computeIfAbsent(task, ITask::getInternalProcessData);
  }

}
