/*
 * Mutable JSON-facing bean describing one workflow task for the mobile API, filled in field by
 * field through its setters and read back through matching getters. The getter and setter pair for
 * the case field are named getCase and setCase because the field itself is called caze. No setter
 * validates or copies its argument, so the Date and URI objects handed in are the same objects the
 * getters return.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.model;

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
   * Priority and state are kept as raw ints taken from the task. No mapping or range check happens
   * here, so the meaning of each number is decided wherever the bean is filled.
   */
  private int priority;
  private int state;
  private String activatorName;
  /**
   * Absolute URI the client can open to work on the task.
   */
  private URI fullRequestPath;
  private boolean offline;
  
  /**
   * Nested case summary. It stays null until setCase is called.
   */
  private CaseBean caze;

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public Date getStartTimeStamp()
  {
    return startTimeStamp;
  }

  public void setStartTimeStamp(Date startTimeStamp)
  {
    this.startTimeStamp = startTimeStamp;
  }

  public Date getExpiryTimeStamp()
  {
    return expiryTimeStamp;
  }

  public void setExpiryTimeStamp(Date expiryTimeStamp)
  {
    this.expiryTimeStamp = expiryTimeStamp;
  }

  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  public String getActivatorName()
  {
    return activatorName;
  }

  public void setActivatorName(String activatorName)
  {
    this.activatorName = activatorName;
  }

  public CaseBean getCase()
  {
    return caze;
  }

  public void setCase(CaseBean caze)
  {
    this.caze = caze;
  }

  public URI getFullRequestPath()
  {
    return fullRequestPath;
  }

  public void setFullRequestPath(URI fullRequestPath)
  {
    this.fullRequestPath = fullRequestPath;
  }

  public int getState()
  {
    return state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public boolean isOffline()
  {
    return offline;
  }

  public void setOffline(boolean offline)
  {
    this.offline = offline;
  }
}
