/*
 * Wraps a user task and fills its complete info with the target dialog id, the start method, the
 * task responsible and the output code, in that order of keys.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperUserTask extends DataWrapperNode<UserTask>
{
  public DataWrapperUserTask(UserTask userTask, IIvyProject ivyProject)
  {
    super(userTask, ivyProject);
  }
  
  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    UserTask userTask = getElement();
    UserDialogStart target = userTask.getTargetDialog();
    // The raw id of the target dialog is stored, not a display name.
    infoMap.put("User Dialog", target.getId().getRawId());
    infoMap.put("Start Method", target.getStartMethod().toString());

    TaskConfig task = userTask.getTaskConfig();
    // Without a task config the "Task" key is left out of the map rather than set to an empty
    // value.
    if(task != null)
    {
      // A responsible with roles is shown as those roles joined by commas, and otherwise as its
      // script.
      infoMap.put("Task", DataWrapperUtils.responsibleName(task.responsible()));
    }
    infoMap.put("Code", userTask.getOutput().getCode());
  }
}
