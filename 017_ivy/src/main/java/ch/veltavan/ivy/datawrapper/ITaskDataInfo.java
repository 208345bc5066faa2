/*
 * Combines the action, task and custom-fields-parent roles, and also returns a task info through
 * getTaskInfo.
 */
package ch.veltavan.ivy.datawrapper;

public interface ITaskDataInfo extends IActionBaseInfo,
                                       ITaskInfo,
                                       ICustomFieldsInfo.ICustomFieldsParentInfo    
{
  public ITaskInfo getTaskInfo();
}
