package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.workflow.ITask;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CaseDetailUtil
{

  /**
   * Removes all tasks that are normally not visible in the CaseDetails view. This view
   * filters all tasks, that have #SYSTEM has activator. These tasks are not normally visible
   * to a user.
   * 
   * If param <code>showSystemTasks</code> is set to true, the SYSTEM tasks are kept.
   * 
   * @param listOfTasks
   * @param showSystemTasks switch for filtering SYSTEM tasks
   * @return List of tasks to display in the CaseDetails view.
   */
  public static List<ITask> filterTasksOfCase(List<ITask> listOfTasks, boolean showSystemTasks)
  {
    // When system tasks are shown, the caller's list is returned as it is, not as a copy.
    List<ITask> filteredListOfTasks = listOfTasks;
    
    if (!showSystemTasks)
    {
      // Copy first, because filterInverse removes entries in place and must not alter the list
      // taken from the case.
      filteredListOfTasks = new ArrayList<ITask>(listOfTasks);
      CollectionUtils.filterInverse(filteredListOfTasks, task -> "#SYSTEM".equals(task.getActivatorName()));
    }
    
    return filteredListOfTasks;
  }

}
