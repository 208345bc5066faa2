/*
 * Task info built around an identifier and Properties supplied by the caller, which keeps
 * ownership of both. It reads no aspect, saveProperties does nothing, and it claims no aspect.
 * Custom field info uses the prefix "<task id>." and receives true as its last argument unless the
 * wrapper is a DataWrapperUserTask.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUserTask;
import ch.veltavan.ivy.datawrapper.ICustomFieldsInfo;
import ch.veltavan.ivy.datawrapper.ITaskInfo;
import ch.veltavan.ivy.datawrapper.TaskInfoWrapper;
import ch.veltavan.ivy.process.IProcessConfigurator;

import java.util.Properties;

public class TaskInfo extends ActionBaseInfo implements ITaskInfo, ICustomFieldsInfo.ICustomFieldsParentInfo
{
  private String fTaskIdentifier;
  private ICustomFieldsInfo fCustomFieldsInfo;
  private TaskInfoWrapper fTaskInfoWrapper;
  private Properties fTaskData;

  /**
   * @param dw the wrapped node
   * @param taskIdentifier the task identifier
   * @param taskData the task properties
   */
  public TaskInfo(DataWrapperNode<?> dw, String taskIdentifier, Properties taskData)
  {
    super(dw);
    fTaskData = taskData;
    fTaskIdentifier = taskIdentifier;
    fTaskInfoWrapper = new TaskInfoWrapper(taskIdentifier, taskData);
    // The final flag is false only for DataWrapperUserTask wrappers.
    fCustomFieldsInfo = new LegacyCustomFieldsInfo(dw, this, fTaskInfoWrapper.getTaskId() + ".", !(dw instanceof DataWrapperUserTask));
  }

  @Override
  public ICustomFieldsInfo getCustomFieldsInfo()
  {
    return fCustomFieldsInfo;
  }

  public void updateElement(IProcessConfigurator configurator)
  {
  }

  @Override
  public boolean updateOutDecl()
  {
    return false;
  }

  public String getTaskIdentifier()
  {
    return fTaskIdentifier;
  }

  @Override
  public String toString()
  {
    // Returns the identifier's text before its first dot, for example "Task1" for "Task1.x".
    return fTaskIdentifier.substring(0, fTaskIdentifier.indexOf('.'));
  }

  public Properties getProperties()
  {
    // The same Properties instance the constructor received, so edits are visible to the caller.
    return fTaskData;
  }

  public void saveProperties()
  {
  }

  public TaskInfoWrapper getTaskInfoWrapper()
  {
    return fTaskInfoWrapper;
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    return false;
  }
}
