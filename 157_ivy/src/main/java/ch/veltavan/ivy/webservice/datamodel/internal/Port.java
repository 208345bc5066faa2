/*
 * Presents one named port of the generated web service configuration. Its default endpoint is read
 * from and written to the WSDL generation info through WebserviceTool. Its fallback endpoints are
 * the entries of the version's endpoint list whose port type equals the port name.
 * setFallbackEndpoints replaces those entries in place, so they stay where the port's first entry
 * stood, and EnvironmentPort also uses the static list comparison.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceEndPoint;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class Port extends WebServiceObjectConfiguration implements IWebServicePort
{
  private String name;
  private WebServiceConfigGeneration wsdlGeneratedInfo;
  private WebServiceVersion webServiceVersion;

  public Port(WebserviceConfig wsConfig, String name, WebServiceVersion webServiceVersion, WebServiceConfigGeneration wsdlGeneratedInfo)
  {
    super(wsConfig);
    this.name = name;
    this.webServiceVersion = webServiceVersion;
    this.wsdlGeneratedInfo = wsdlGeneratedInfo;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getDefaultEndpoint()
  {
    return WebserviceTool.getAxisEndpointForPort(wsdlGeneratedInfo, name);
  }

  @Override
  public void setDefaultEndpoint(String endpoint)
  {
    if (!StringUtils.equals(getDefaultEndpoint(), endpoint))
    {
      WebserviceTool.setAxisEndpointForPort(wsdlGeneratedInfo, name, endpoint);
      this.setChanged(this);
    }
  }

  @Override
  public List<WebServiceEndPoint> getFallbackEndpoints()
  {
    List<WebServiceEndPoint> endPoints = webServiceVersion.getWebServiceEndPoints();
    endPoints = endPoints.stream().filter(it -> name.equals(it.getPortType()))
            .collect(Collectors.toList());
    // Returns a filtered copy, so changes to it do not reach the version's list.
    return endPoints;
  }

  @Override
  public void setFallbackEndpoints(List<WebServiceEndPoint> fallbackEndpoints)
  {
    // This rewrites the port type of the caller's endpoint objects so that they compare equal to
    // stored ones and are recognised as this port's afterwards.
    ensurePortType(fallbackEndpoints);
    if(!Port.isEqual(fallbackEndpoints, getFallbackEndpoints()))
    {
      // The position is taken before removal so that the replacement lands where the old block
      // began. Example: [X, P1, Y, P2] gives 1, removing P1 and P2 leaves [X, Y], and inserting N1
      // and N2 at 1 gives [X, N1, N2, Y]. With no existing entry, the new endpoints are appended.
      int firstPos = getFirstPositionOfFallbackEndpoint();
      List<WebServiceEndPoint> endPoints = webServiceVersion.getWebServiceEndPoints();
      endPoints.removeAll(getFallbackEndpoints());
      if (firstPos >= 0)
      {
        endPoints.addAll(firstPos, fallbackEndpoints);
      }
      else
      {
        endPoints.addAll(fallbackEndpoints);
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

  private int getFirstPositionOfFallbackEndpoint()
  {
    int pos = 0;
    for (WebServiceEndPoint endPoint : webServiceVersion.getWebServiceEndPoints())
    {
      if (name.equals(endPoint.getPortType()))
      {
        return pos;
      }
      ++pos;
    }
    return -1;
  }

  static boolean isEqual(List<WebServiceEndPoint> left, List<WebServiceEndPoint> right)
  {
    // Order matters here: the lists match only when the endpoints at each index agree in URL, port
    // number and port type.
    if(left.size() != right.size())
    {
      return false;
    }
    for(int pos=0; pos<left.size(); pos++)
    {
      if(!isEqual(left.get(pos), right.get(pos)))
      {
        return false;
      }
    }
    return true;
  }

  private static boolean isEqual(WebServiceEndPoint left, WebServiceEndPoint right)
  {
    if(
      StringUtils.equals(left.getWsEndPointURL(), right.getWsEndPointURL()) &&
      left.getWsEndPointPort() == right.getWsEndPointPort() &&
      StringUtils.equals(left.getPortType(), right.getPortType()))
    {
      return true;
    }
    return false;
  }

}
