/*
 * Task element that gives its custom fields, an identifier and a wrapper.
 */
package ch.veltavan.ivy.datawrapper;

public interface ITaskInfo extends IActionBaseInfo
{
  public ICustomFieldsInfo getCustomFieldsInfo();
  
  public String getTaskIdentifier();
  
  public TaskInfoWrapper getTaskInfoWrapper();
}
