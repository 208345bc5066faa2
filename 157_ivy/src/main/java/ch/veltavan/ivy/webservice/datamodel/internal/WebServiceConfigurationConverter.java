/*
 * Upgrades a tree of generated web service configuration nodes in place to the format where every
 * endpoint names a port type. The walk recurses through folder nodes and handles each web service
 * with the port type list from its WSDL generation info. With no port types, all fallback
 * endpoints and environment default endpoints are cleared. Otherwise each endpoint with a blank
 * port type is split into one copy per port type. An environment's single default endpoint URL
 * becomes one leading endpoint per port type in that environment's version.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.EnvironmentConfiguration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.ObjectFactory;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigurationNode;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceEndPoint;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts the webservice configuration model from old to newer versions
 * 
 * Endpoints without a port type are replaced by one endpoint per port type.
 * 
 * This class will handle the conversion of older formats
 */
public class WebServiceConfigurationConverter
{

  /**
   * Root of the tree, which convertToLatest mutates without returning anything.
   */
  private WebServiceConfigurationNode webServiceConfig;

  /**
   * Creates the converter with the configurations to be converted
   * 
   * @param webServiceConfig The main configurations that shall be converted to the latest format
   */
  public WebServiceConfigurationConverter(WebServiceConfigurationNode webServiceConfig)
  {
    this.webServiceConfig = webServiceConfig;
  }

  /**
   * Converts the configuration to the latest data format
   */
  public void convertToLatest()
  {
    convertToLatest(webServiceConfig);
  }

  private void convertToLatest(WebServiceConfigurationNode node)
  {
    // Every web service in every folder, at any depth, is visited once.
    for (WebServiceConfig wsConfig : node.getWebServiceConfigChildren())
    {
      convertToLatest(wsConfig);
    }
    for (WebServiceConfigurationNode child : node.getWebServiceConfigurationFolderChildren())
    {
      convertToLatest(child);
    }
  }

  private void convertToLatest(WebServiceConfig wsConfig)
  {
    // A missing WSDL generation info is treated like an empty port type list.
    List<String> portTypes = Collections.emptyList();
    if (wsConfig.getWsdlGeneratedInfo() != null)
    {
      portTypes = wsConfig.getWsdlGeneratedInfo().getAxisPortLists();
    }
    if (portTypes.isEmpty())
    {
      // Without port types no split is possible, so endpoints are dropped instead of converted.
      clearEndpoints(wsConfig);
    }
    else
    {
      convertToLatest(portTypes, wsConfig);
    }
  }

  private void clearEndpoints(WebServiceConfig wsConfig)
  {
    clearFallbackEndpoints(wsConfig);
    for (EnvironmentConfiguration environment : wsConfig.getEnvironmentConfigurations())
    {
      // Environment default endpoint strings are removed too, not only the version endpoint lists.
      environment.setEndpoint(null);
      clearFallbackEndpoints(environment.getWebServiceVersion());
    }
  }

  private void clearFallbackEndpoints(WebServiceConfig wsConfig)
  {
    for (WebServiceVersion version : wsConfig.getWebServiceVersions())
    {
      clearFallbackEndpoints(version);
    }
  }

  private void clearFallbackEndpoints(WebServiceVersion version)
  {
    if (version != null)
    {
      version.getWebServiceEndPoints().clear();
    }
  }

  private void convertToLatest(List<String> portTypes, WebServiceConfig wsConfig)
  {
    for (WebServiceVersion version : wsConfig.getWebServiceVersions())
    {
      convertToLatest(portTypes, version);
    }
    for (EnvironmentConfiguration environment : wsConfig.getEnvironmentConfigurations())
    {
      convertToLatest(portTypes, environment);
    }
  }

  private void convertToLatest(List<String> portTypes, WebServiceVersion version)
  {
    if (version == null)
    {
      return;
    }
    List<WebServiceEndPoint> endpoints = version.getWebServiceEndPoints();
    // Iterates a copy because the live list is shrunk and grown inside the loop.
    List<WebServiceEndPoint> originalEndpoints = new ArrayList<>(endpoints);
    for (WebServiceEndPoint originalEndPoint : originalEndpoints)
    {
      if (StringUtils.isBlank(originalEndPoint.getPortType()))
      {
        // The position is looked up in the live list, since earlier splits may have shifted it.
        int pos = version.getWebServiceEndPoints().indexOf(originalEndPoint);
        // replace the endpoint without port type by one endpoint per port type
        endpoints.remove(pos);
        for (String portType : portTypes)
        {
          WebServiceEndPoint newEndPoint = new WebServiceEndPoint();
          newEndPoint.setPortType(portType);
          newEndPoint.setWsEndPointPort(originalEndPoint.getWsEndPointPort());
          newEndPoint.setWsEndPointURL(originalEndPoint.getWsEndPointURL());
          // Inserting each copy at the same index leaves the copies in reverse port type order.
          // With port types [A, B], the list [old, X] becomes [B, A, X], keeping the old entry's
          // place before X.
          endpoints.add(pos, newEndPoint);
        }
      }
    }
  }

  private void convertToLatest(List<String> portTypes, EnvironmentConfiguration environment)
  {
    convertToLatest(portTypes, environment.getWebServiceVersion());
    // A blank environment endpoint is left as is, while a set one is moved out of the string field
    // into the version's endpoint list.
    if (StringUtils.isNotBlank(environment.getEndpoint()))
    {
      String defaultEndpointUrl = environment.getEndpoint();
      environment.setEndpoint(null);
      if (environment.getWebServiceVersion() == null)
      {
        // Gives the endpoints a version to live in when the environment had none.
        environment.setWebServiceVersion(new ObjectFactory().createWebServiceVersion());
      }
      addDefaultEndpoint(portTypes, defaultEndpointUrl, environment.getWebServiceVersion());
    }
  }

  private void addDefaultEndpoint(List<String> portTypes, String defaultEndpointUrl, WebServiceVersion webServiceVersion)
  {
    List<WebServiceEndPoint> webServiceEndPoints = webServiceVersion.getWebServiceEndPoints();
    for (String portType : portTypes)
    {
      WebServiceEndPoint newEndPoint = new WebServiceEndPoint();
      newEndPoint.setPortType(portType);
      newEndPoint.setWsEndPointPort(getPort(defaultEndpointUrl));
      newEndPoint.setWsEndPointURL(defaultEndpointUrl);
      // Placing the new endpoint before the first existing one of the same port type makes it that
      // port type's first entry, and with none it goes to index 0. Example: [A:x, B:y] with types
      // [A, B] becomes [A:d, A:x, B:d, B:y].
      int pos = getFirstPositionOfPortTypeEndPoint(webServiceEndPoints, portType);
      webServiceEndPoints.add(pos, newEndPoint);
    }
  }

  private int getFirstPositionOfPortTypeEndPoint(List<WebServiceEndPoint> webServiceEndPoints, String portType)
  {
    for (int pos = 0; pos < webServiceEndPoints.size(); pos++)
    {
      if (StringUtils.equals(portType, webServiceEndPoints.get(pos).getPortType()))
      {
        return pos;
      }
    }
    // No endpoint of this port type exists, so the start of the list is used.
    return 0;
  }

  private int getPort(String endpoint)
  {
    try
    {
      URL endpointUrl = new URL(endpoint);
      return endpointUrl.getPort();
    }
    catch (Exception ex)
    {
      // Any URL that cannot be parsed falls back to port 80.
      return 80;
    }
  }
}
