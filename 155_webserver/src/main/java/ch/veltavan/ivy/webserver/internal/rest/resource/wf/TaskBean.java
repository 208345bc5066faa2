/*
 * Mutable data holder for one task as returned by the task resources; TaskToTaskBeanConverter
 * fills every field through the setters, and the JSON response is read back through the getters.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import java.net.URI;
import java.util.Date;

public class TaskBean
{
  private long id;
  private String name;
  private String description;
  private Date startTimeStamp;
  private Date expiryTimeStamp;
  /**
   * Priority and state hold the int values of the task's priority and state objects, not the
   * objects themselves.
   */
  private int priority;
  private int state;
  private String activatorName;
  /**
   * Absolute URI for resuming the task: the process base plus the task's request path, with the
   * task id as the taskId query parameter.
   */
  private URI fullRequestPath;
  private boolean offline;
  
  /**
   * Named caze because case is a reserved word; getCase/setCase still expose it as the bean
   * property case.
   */
  private CaseBean caze;
  
  public long getId()
  {
    return this.id;
  }
  
  public void setId(long taskId)
  {
    this.id = taskId;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String taskDescription)
  {
    this.description = taskDescription;
  }
  
  public Date getStartTimeStamp()
  {
    return this.startTimeStamp;
  }
  
  public void setStartTimeStamp(Date startTimestamp)
  {
    this.startTimeStamp = startTimestamp;
  }
  
  public Date getExpiryTimeStamp()
  {
    return this.expiryTimeStamp;
  }
  
  public void setExpiryTimeStamp(Date expiryTimestamp)
  {
    this.expiryTimeStamp = expiryTimestamp;
  }
  
  public int getPriority()
  {
    return this.priority;
  }
  
  public void setPriority(int priority)
  {
    this.priority = priority;
  }
  
  public String getActivatorName()
  {
    return this.activatorName;
  }
  
  public void setActivatorName(String activatorName)
  {
    this.activatorName = activatorName;
  }
  
  public CaseBean getCase()
  {
    return this.caze;
  }
  
  public void setCase(CaseBean caze)
  {
    this.caze = caze;
  }
  
  public URI getFullRequestPath()
  {
    return this.fullRequestPath;
  }
  
  public void setFullRequestPath(URI fullRequestPath)
  {
    this.fullRequestPath = fullRequestPath;
  }
  
  public int getState()
  {
    return this.state;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }

  public boolean isOffline()
  {
    return this.offline;
  }

  public void setOffline(boolean offline)
  {
    this.offline = offline;
  }
}
