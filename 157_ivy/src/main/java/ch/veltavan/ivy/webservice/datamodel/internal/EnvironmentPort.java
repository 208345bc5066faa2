/*
 * Presents one named port of an environment configuration, backed by the endpoint list of that
 * environment's web service version. An endpoint belongs to the port when its port type equals the
 * port's name. The first such endpoint is the default and the rest are fallbacks. Reading the
 * default or the fallbacks appends an empty first endpoint when the port has none, so even getters
 * can grow the shared list, and setters change it only when the values differ.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.EnvironmentConfiguration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceEndPoint;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EnvironmentPort extends WebServiceObjectConfiguration implements
    IWebServicePort
{
  private String name;
  private EnvironmentConfiguration environmentConfig;

  public EnvironmentPort(WebserviceConfig webServiceConfig, String name, EnvironmentConfiguration environmentConfig)
  {
    super(webServiceConfig);
    this.name = name;
    this.environmentConfig = environmentConfig;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getDefaultEndpoint()
  {
    return getFirstEndpoint().getWsEndPointURL();
  }

  @Override
  public void setDefaultEndpoint(String endpointUrl)
  {
    if(!StringUtils.equals(getDefaultEndpoint(), endpointUrl))
    {
      WebServiceEndPoint endPoint = getFirstEndpoint();
      endPoint.setPortType(name);
      endPoint.setWsEndPointURL(endpointUrl);
      endPoint.setWsEndPointPort(this.getPort(endpointUrl));
      setChanged(this);
    }
  }

  @Override
  public List<WebServiceEndPoint> getFallbackEndpoints()
  {
    List<WebServiceEndPoint> endPoints = getPortTypeEndPoints();
    WebServiceEndPoint first = getFirstEndpoint();
    // Removing the first endpoint from a filtered copy leaves only the fallbacks, and the shared
    // list is not touched here.
    endPoints.remove(first);
    return Collections.unmodifiableList(endPoints);
  }

  @Override
  public void setFallbackEndpoints(List<WebServiceEndPoint> fallbackEndpoints)
  {
    // Fallbacks are stamped with this port's name before the comparison, because isEqual also
    // compares the port type.
    ensurePortType(fallbackEndpoints);
    if(!Port.isEqual(getFallbackEndpoints(), fallbackEndpoints))
    {
      // Example: the endpoints are [A, B, C], where A and B belong to this port and B is its
      // fallback. The position of A is 0, and removing B leaves [A, C]. Because 1 < 2, the new
      // fallbacks go in at index 1, right after A.
      int pos = removeFallbackEndpoints();
      if(pos >= 0)
      {
        getEndPoints().addAll(pos, fallbackEndpoints);
      }
      else
      {
        getEndPoints().addAll(fallbackEndpoints);
      }
      setChanged(this);
    }
  }
  
  private void ensurePortType(List<WebServiceEndPoint> fallbackEndpoints)
  {
    for(WebServiceEndPoint endPoint : fallbackEndpoints)
    {
      if(!StringUtils.equals(name, endPoint.getPortType()))
      {
        endPoint.setPortType(name);
      }
    }
  }

  private WebServiceEndPoint getFirstEndpoint()
  {
    WebServiceEndPoint firstEndPoint = this.getPortTypeEndPoints().stream().findFirst().orElse(null);
    if(firstEndPoint == null)
    {
      firstEndPoint = getObjectFactory().createWebServiceEndPoint();
      firstEndPoint.setPortType(name);
      getEndPoints().add(firstEndPoint);
    }
    return firstEndPoint;
  }

  private int removeFallbackEndpoints()
  {
    WebServiceEndPoint firstEndpoint = getFirstEndpoint();
    List<WebServiceEndPoint> endpoints = getEndPoints();
    int pos = endpoints.indexOf(firstEndpoint);
    endpoints.removeAll(getFallbackEndpoints());
    // When the first endpoint is now last in the list, -1 tells the caller to append instead.
    if(pos + 1 < endpoints.size())
    {
      return pos + 1;
    }
    return -1;
  }

  private List<WebServiceEndPoint> getPortTypeEndPoints()
  {
    return this.getEndPoints().stream().filter(it -> name.equals(it.getPortType())).collect(Collectors.toList());
  }

  private List<WebServiceEndPoint> getEndPoints()
  {
    return this.environmentConfig.getWebServiceVersion().getWebServiceEndPoints();
  }
  
  private int getPort(String endpointUrl)
  {
    try
    {
      URL url = new URL(endpointUrl);
      // URL.getPort gives -1 when the URL names no port, and only a URL that cannot be parsed
      // yields 80.
      return url.getPort();
    }
    catch(Exception ex)
    {
      return 80;
    }
  }
}
