/*
 * Mutable holder for one startable process as the workflow REST API returns it; each getter hands
 * back the value its setter last stored, unchecked and uncopied.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import java.net.URI;

/**
 * JSON shape of one startable process of the workflow REST API.
 */
public class ProcessStartBean
{
  /**
   * A primitive long: reads 0 when never set, so 0 cannot be told apart from missing.
   */
  private long id;
  private String name;
  private String description;
  private URI fullRequestPath;
  /**
   * Null until setActivatorName is called; stored as given.
   */
  private String activatorName;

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

  public URI getFullRequestPath()
  {
    return fullRequestPath;
  }

  public void setFullRequestPath(URI fullRequestPath)
  {
    this.fullRequestPath = fullRequestPath;
  }

  public String getActivatorName()
  {
    return activatorName;
  }

  public void setActivatorName(String activatorName)
  {
    this.activatorName = activatorName;
  }
}
