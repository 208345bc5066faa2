package ch.veltavan.ivy.datawrapper;

import java.util.List;

public interface ITasksInfo extends IActionBaseInfo 
{

  /**
   * @return a list of the tasks in the real sequence as represented in the model
   */
  public List<ITaskInfo> getTasks();

  public void saveProperties();

  /**
   * Sets the out link names, and getOutLinks returns them. The flag is passed along with the
   * names.
   */
  public void setOutLinks(String[] outLinkNames, boolean addNotEndError);

  public String[] getOutLinks();

  public void setTaskAction(boolean isSubProcess);

}
