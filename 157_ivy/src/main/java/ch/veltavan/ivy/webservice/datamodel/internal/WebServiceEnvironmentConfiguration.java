/*
 * Wraps one generated environment configuration as a leaf under a web service node, exposing its
 * authentication and one environment port per WSDL port name. The constructor guarantees the
 * environment has a web service version, which the authentication is bound to. The parent calls
 * fillPorts again when its WSDL generation info changes.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceAuthentication;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceEnvironmentConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceNodeConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.EnvironmentConfiguration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class WebServiceEnvironmentConfiguration extends WebServiceNodeConfiguration implements IWebServiceEnvironmentConfiguration
{
  /**
   * Package-visible so the parent can remove this exact generated object from its list.
   */
  EnvironmentConfiguration environmentConfig;
  private IWebServiceAuthentication authentication;
  private List<IWebServicePort> ports = new ArrayList<>();

  WebServiceEnvironmentConfiguration(WebserviceConfig webServiceConfig, WebServiceNodeConfiguration parent, EnvironmentConfiguration environmentConfig, WebServiceConfigGeneration wsdlGeneratedInfo)
  {
    super(webServiceConfig, parent);
    this.environmentConfig  = environmentConfig;
    WebServiceVersion webServiceVersion = environmentConfig.getWebServiceVersion();
    // The empty version is stored on the generated environment, so authentication edits land in
    // the saved configuration rather than in a detached object.
    if (webServiceVersion == null)
    {
      webServiceVersion = getObjectFactory().createWebServiceVersion();
      environmentConfig.setWebServiceVersion(webServiceVersion);
    }
    this.authentication = new Authentication(webServiceConfig, webServiceVersion);
    fillPorts(wsdlGeneratedInfo);
  }

  @Override
  public String getId()
  {
    // Joins the parent id, a dash and the environment name, so parent id abc and environment prod
    // give abc-prod.
    return ((WebServiceNodeConfiguration)getParent()).getId() + "-" + getName();
  }

  @Override
  public String getName()
  {
    return environmentConfig.getEnvironment();
  }

  @Override
  public List<IWebServiceNodeConfiguration> getChildren()
  {
    return Collections.emptyList();
  }

  @Override
  public IWebServiceAuthentication getAuthentication()
  {
    return authentication;
  }

  @Override
  public List<IWebServicePort> getPorts()
  {
    return Collections.unmodifiableList(ports);
  }

  @Override
  public void removeChild(IWebServiceNodeConfiguration delConfig)
  {
    // Environments are leaves, so every call fails whatever the argument.
    throw new IllegalStateException("Environment can not have children");
  }

  void fillPorts(WebServiceConfigGeneration wsdlGeneratedInfo)
  {
    // Called from the constructor and on WSDL changes. Clearing first drops old port wrappers, and
    // a null argument leaves none.
    ports.clear();
    if (wsdlGeneratedInfo == null)
    {
      return;
    }
    for (String port : wsdlGeneratedInfo.getAxisPortLists())
    {
      ports.add(new EnvironmentPort(this.webServiceConfig, port, environmentConfig));
    }
  }
}
