/*
 * Wraps one generated WebServiceConfig as a node of the configuration tree, under a group node.
 * The constructor builds one environment child per stored environment configuration, the service
 * info, an authentication bound to the first web service version and one port per port name from
 * the WSDL generation info. Creating or removing environments edits the generated list and the
 * child list together, then reports a change to the shared WebserviceConfig. Replacing the WSDL
 * generation info rebuilds the ports here and in every environment child.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceAuthentication;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceEnvironmentConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceNodeConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.SessionHandling;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.EnvironmentConfiguration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.ObjectFactory;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceEndPoint;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class WebServiceConfiguration extends WebServiceNodeConfiguration implements IWebServiceConfiguration
{
  /**
   * Package-visible so the parent group can remove exactly this generated object from its node
   * when this wrapper is removed.
   */
  WebServiceConfig wsConfig;
  /**
   * Holds only environment wrappers, kept in step with the generated environment list by
   * createEnvironment and removeChild.
   */
  private List<IWebServiceNodeConfiguration> children = new ArrayList<>();
  private Info info;
  private IWebServiceAuthentication authentication;
  /**
   * Rebuilt from scratch by fillPorts, and empty while no WSDL generation info is set.
   */
  private List<IWebServicePort> ports = new ArrayList<>();

  WebServiceConfiguration(WebserviceConfig webServiceConfig, WebServiceNodeConfiguration parent, WebServiceConfig wsConfig)
  {
    super(webServiceConfig, parent);
    this.wsConfig = wsConfig;
    WebServiceConfigGeneration wsdlGeneratedInfo = wsConfig.getWsdlGeneratedInfo();
    // Environments are wrapped before the default version is ensured, and each environment wrapper
    // creates its own version when it has none.
    for (EnvironmentConfiguration environmentConfig : wsConfig.getEnvironmentConfigurations())
    {
      children.add(new WebServiceEnvironmentConfiguration(webServiceConfig, this, environmentConfig, wsdlGeneratedInfo));
    }
    this.info = new Info(webServiceConfig, wsConfig);
    WebserviceTool.addDefaultWebserviceVersionIfDoesNotExist(wsConfig);
    // Index 0 exists here because the call above adds a default version when the list is empty.
    // Authentication and ports both bind to this first version.
    WebServiceVersion webServiceVersion = wsConfig.getWebServiceVersions().get(0);
    authentication = new Authentication(webServiceConfig, webServiceVersion);
    WebserviceTool.addDefaultWebserviceVersionIfDoesNotExist(wsConfig);
    fillPorts(wsdlGeneratedInfo);
  }

  @Override
  public String getName()
  {
    return wsConfig.getName();
  }

  @Override
  public List<IWebServiceNodeConfiguration> getChildren()
  {
    return Collections.unmodifiableList(children);
  }

  @Override
  public IWebServiceEnvironmentConfiguration createEnvironment(String environment)
  {
    ObjectFactory objectFactory = getObjectFactory();
    EnvironmentConfiguration environmentConfig = objectFactory.createEnvironmentConfiguration();
    environmentConfig.setEnvironment(environment);
    // The generated object is attached to the stored list first, so the new wrapper edits data
    // that is saved with the configuration.
    wsConfig.getEnvironmentConfigurations().add(environmentConfig);
    IWebServiceEnvironmentConfiguration config = new WebServiceEnvironmentConfiguration(webServiceConfig, this, environmentConfig,
            getWsdlGeneratedInfo());
    // The new environment starts as a copy of this service's authentication and endpoints rather
    // than empty.
    copyConfigTo(config);
    children.add(config);
    setChanged(true);
    return config;
  }

  /**
   * Copies the six authentication fields. For each base port whose name matches an environment
   * port, it also copies the default endpoint and a fresh copy of each fallback endpoint.
   * Environment ports with no matching base port keep their values.
   */
  private void copyConfigTo(IWebServiceEnvironmentConfiguration config)
  {
    config.getAuthentication().setUse(authentication.isUse());
    config.getAuthentication().setType(authentication.getType());
    config.getAuthentication().setUserName(authentication.getUserName());
    config.getAuthentication().setPassword(authentication.getPassword());
    config.getAuthentication().setHost(authentication.getHost());
    config.getAuthentication().setDomain(authentication.getDomain());
    for (IWebServicePort port : getPorts())
    {
      for (IWebServicePort envPort : config.getPorts())
      {
        if (port.getName().equals(envPort.getName()))
        {
          envPort.setDefaultEndpoint(port.getDefaultEndpoint());
          // New WebServiceEndPoint objects are built so the environment's list does not hold the
          // same endpoint instances as the base version, and editing one leaves the other
          // unchanged.
          List<WebServiceEndPoint> envFallbackEndPoints = new ArrayList<>();
          for (WebServiceEndPoint fallbackEndPoint : port.getFallbackEndpoints())
          {
            WebServiceEndPoint envFallbackEndPoint = getObjectFactory().createWebServiceEndPoint();
            envFallbackEndPoint.setWsEndPointURL(fallbackEndPoint.getWsEndPointURL());
            envFallbackEndPoint.setWsEndPointPort(fallbackEndPoint.getWsEndPointPort());
            envFallbackEndPoint.setPortType(fallbackEndPoint.getPortType());
            envFallbackEndPoints.add(envFallbackEndPoint);
          }
          envPort.setFallbackEndpoints(envFallbackEndPoints);
        }
      }
    }
  }

  @Override
  public void removeChild(IWebServiceNodeConfiguration node)
  {
    // A null node also fails this instanceof test and so reaches the exception.
    if (node instanceof WebServiceEnvironmentConfiguration)
    {
      WebServiceEnvironmentConfiguration env = (WebServiceEnvironmentConfiguration) node;
      wsConfig.getEnvironmentConfigurations().remove(env.environmentConfig);
      children.remove(node);
      setChanged(this);
    }
    else
    {
      throw new IllegalArgumentException("Parameter node must not be null and of type environment");
    }
  }

  @Override
  public IWebServiceInfo getWebServiceInfo()
  {
    return info;
  }

  @Override
  public IWebServiceAuthentication getAuthentication()
  {
    return authentication;
  }

  @Override
  public SessionHandling getSessionHandling()
  {
    return SessionHandling.valueOf(wsConfig.getSessionHandlingMode(), wsConfig.isTransportSession());
  }

  @Override
  public void setSessionHandling(SessionHandling handling)
  {
    // Writes the mode when it differs, and also when no mode is stored yet, so a configuration
    // whose derived value already matches still gets an explicit mode.
    if ((handling != getSessionHandling()) || (wsConfig.getSessionHandlingMode() == null))
    {
      this.wsConfig.setSessionHandlingMode(handling.getMode());
      setChanged(this);
    }
  }

  @Override
  public List<IWebServicePort> getPorts()
  {
    return Collections.unmodifiableList(ports);
  }

  @Override
  public List<IWebServiceEnvironmentConfiguration> getEnvironments()
  {
    // Returns a new list on each call, so changing it does not touch the children.
    return children.stream().filter(it -> it instanceof IWebServiceEnvironmentConfiguration)
            .map(it -> (IWebServiceEnvironmentConfiguration) it)
            .collect(Collectors.toList());
  }

  @Override
  public WebServiceConfigGeneration getWsdlGeneratedInfo()
  {
    return wsConfig.getWsdlGeneratedInfo();
  }

  @Override
  public void setWsdlGeneratedInfo(WebServiceConfigGeneration wsdlGeneratedInfo)
  {
    wsConfig.setWsdlGeneratedInfo(wsdlGeneratedInfo);
    // Ports here and in each environment are rebuilt from the new port names, and the existing
    // port wrappers are dropped rather than updated.
    fillPorts(wsdlGeneratedInfo);
    getEnvironments().stream()
            .map(it -> (WebServiceEnvironmentConfiguration) it)
            .forEach(it -> it.fillPorts(wsdlGeneratedInfo));
    setChanged(true);
  }

  @Override
  public WebServiceConfig getConfig()
  {
    return wsConfig;
  }

  @Override
  void clearTransientState()
  {
    info.clearTransientState();
  }

  private void fillPorts(WebServiceConfigGeneration wsdlGeneratedInfo)
  {
    // Clearing first means a null argument leaves this service with no ports.
    ports.clear();
    if (wsdlGeneratedInfo == null)
    {
      return;
    }
    for (String port : wsdlGeneratedInfo.getAxisPortLists())
    {
      // Creates one Port per port name, all bound to the first web service version, which the
      // constructor ensures exists.
      ports.add(new Port(this.webServiceConfig, port, wsConfig.getWebServiceVersions().get(0), wsdlGeneratedInfo));
    }
  }

  @Override
  protected String getId()
  {
    return info.getId();
  }

}
