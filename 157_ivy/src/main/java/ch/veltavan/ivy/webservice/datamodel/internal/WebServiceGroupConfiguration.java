/*
 * Wraps a generated folder node as a group in the configuration tree and builds the subtree below
 * it recursively. Folder children become child groups and service children become web service
 * wrappers. Creating or removing children edits the generated node's lists and the wrapper child
 * list together, then reports a change to the shared WebserviceConfig. clearTransientState passes
 * down through the whole subtree.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceGroupConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceNodeConfiguration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.ObjectFactory;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigurationNode;
import ch.veltavan.util.GuidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class WebServiceGroupConfiguration extends WebServiceNodeConfiguration implements IWebServiceGroupConfiguration
{
  private WebServiceConfigurationNode configNode;
  private List<IWebServiceNodeConfiguration> children = new ArrayList<>();
  /**
   * Kept alongside the node's name so the second constructor can show a name different from the
   * stored one, while setName writes both.
   */
  private String name;
  WebServiceGroupConfiguration(WebserviceConfig webServiceConfig, WebServiceGroupConfiguration parent, WebServiceConfigurationNode webServiceConfigNode)
  {
    // Child groups take their display name from their stored node.
    this(webServiceConfig, parent, webServiceConfigNode, webServiceConfigNode.getName());
  }

  WebServiceGroupConfiguration(WebserviceConfig webServiceConfig, 
          IWebServiceGroupConfiguration parent, WebServiceConfigurationNode webServiceConfigNode, String name)
  {
    super(webServiceConfig, parent);
    this.configNode = webServiceConfigNode;
    this.name = name;
    // Groups are added before web services, so children list groups first whatever the stored
    // order.
    for (WebServiceConfigurationNode node : webServiceConfigNode.getWebServiceConfigurationFolderChildren())
    {
      this.children.add(new WebServiceGroupConfiguration(webServiceConfig, this, node));
    }
    for (WebServiceConfig wsConfig : webServiceConfigNode.getWebServiceConfigChildren())
    {
      this.children.add(new WebServiceConfiguration(webServiceConfig, this, wsConfig));
    }
  }

  @Override
  public String getName()
  {
    return name;
  }
  
  @Override
  public void setName(String name)
  {
    // Setting the same name, including null to null, reports no change.
    if (!StringUtils.equals(this.name, name))
    {
      this.name = name;
      configNode.setName(name);
      setChanged(true);
    }
  }

  @Override
  public List<IWebServiceNodeConfiguration> getChildren()
  {
    return Collections.unmodifiableList(children);
  }
  
  @Override
  public List<IWebServiceConfiguration> getWebServices()
  {
    return children.stream().filter(it -> it instanceof IWebServiceConfiguration)
    .map(it -> (IWebServiceConfiguration)it)
    .collect(Collectors.toList());
  }

  @Override
  public IWebServiceGroupConfiguration createChildGroup(String name)
  {
    ObjectFactory objectFactory = new ObjectFactory();
    WebServiceConfigurationNode groupConfig = objectFactory.createWebServiceConfigurationNode();
    groupConfig.setName(name);
    // Each new group gets a generated id, which getId returns for it.
    groupConfig.setId(GuidUtil.generateID());
    // The node is attached to the stored tree before wrapping, so later edits are saved with it.
    configNode.getWebServiceConfigurationFolderChildren().add(groupConfig);
    WebServiceGroupConfiguration group = new WebServiceGroupConfiguration(webServiceConfig, this, groupConfig);
    children.add(group);
    setChanged(this);
    return group;
  }

  @Override
  public IWebServiceConfiguration createWebService(String name)
  {
    WebServiceConfig webServiceConfiguration = getObjectFactory().createWebServiceConfig();
    webServiceConfiguration.setName(name);
    webServiceConfiguration.setId(GuidUtil.generateID());
    configNode.getWebServiceConfigChildren().add(webServiceConfiguration);
    // Wrapping runs the full WebServiceConfiguration constructor, which adds a default version to
    // the new generated object when it has none.
    IWebServiceConfiguration webService = new WebServiceConfiguration(webServiceConfig, this, webServiceConfiguration);
    children.add(webService);
    setChanged(this);
    return webService;
  }

  @Override
  public void removeChild(IWebServiceNodeConfiguration node)
  {
    // Both branches remove the generated object held by the child wrapper, so the stored node and
    // the wrapper list stay in step. Null and environment nodes are rejected.
    if (node instanceof WebServiceGroupConfiguration)
    {
      WebServiceGroupConfiguration group = (WebServiceGroupConfiguration)node;
      configNode.getWebServiceConfigurationFolderChildren().remove(group.configNode);
      children.remove(node);
      setChanged(this);
    }
    else if (node instanceof WebServiceConfiguration)
    {
      WebServiceConfiguration webService = (WebServiceConfiguration)node;
      configNode.getWebServiceConfigChildren().remove(webService.wsConfig);
      children.remove(node);
      setChanged(this);
    }
    else 
    {
      throw new IllegalArgumentException("Parameter node must not be null and either a group or web service");
    }
  }

  @Override
  protected String getId()
  {
    return configNode.getId();
  }

  @Override
  void clearTransientState()
  {
    // Each child is cast to the internal base class, so every child must be one of the internal
    // node types.
    for (IWebServiceNodeConfiguration node : getChildren())
    {
      ((WebServiceNodeConfiguration)node).clearTransientState();
    }
  }

}
