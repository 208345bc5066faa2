/*
 * Serializable bean that describes a process start event bean element: its class name, request
 * path and user-friendly request path, configuration, name, description, activator and process
 * element id. It is either built through the full constructor or created empty and filled through
 * its setters.
 */
package ch.veltavan.ivy.deployment.internal.updownload;

import java.io.Serializable;

public class ProcessStartEventBeanElementConfig implements Serializable
{
  /**
   * A fixed serialVersionUID keeps instances that are already serialized readable as long as the
   * fields stay compatible.
   */
  private static final long serialVersionUID = 2787692950462547722L;
  
  private String className;
  private String requestPath;
  private String userFriendlyRequestPath;
  private String configuration;
  private String name;
  private String description;
  private String processElementId;
  private String activator;

  /**
   * The second argument, _startIvp, becomes the request path, and activator comes before
   * _processElementId, unlike the field order; userFriendlyRequestPath is not set here and stays
   * null until its setter is called.
   */
  public ProcessStartEventBeanElementConfig(String _className, String _startIvp, String _configuration, 
          String _name, String _description, String activator, String _processElementId)
  {
    className = _className;
    requestPath = _startIvp;
    configuration = _configuration;
    name = _name;
    description = _description;
    processElementId = _processElementId;
    this.activator = activator;
  }
  
  /**
   * Leaves every field null, for callers that fill the bean through its setters.
   */
  public ProcessStartEventBeanElementConfig()
  {
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName(String _className)
  {
    this.className = _className;
  }

  public String getRequestPath()
  {
    return requestPath;
  }

  public void setRequestPath(String _requestPath)
  {
    this.requestPath = _requestPath;
  }

  public String getConfiguration()
  {
    return configuration;
  }

  public void setConfiguration(String _configuration)
  {
    this.configuration = _configuration;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String _name)
  {
    this.name = _name;
  }
  
  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String _description)
  {
    this.description = _description;
  }

  public String getUserFriendlyRequestPath()
  {
    return userFriendlyRequestPath;
  }

  public void setUserFriendlyRequestPath(String _userFriendlyRequestPath)
  {
    this.userFriendlyRequestPath = _userFriendlyRequestPath;
  }

  public String getProcessElementId()
  {
    return processElementId;
  }

  public void setProcessElementId(String _processElementId)
  {
    this.processElementId = _processElementId;
  }

  public String getActivator()
  {
    return this.activator;
  }

  public void setActivator(String activator)
  {
    this.activator = activator;
  }

}
