package ch.veltavan.ivy.webservice.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A web service client configuration, as configured for an application.
 *
 * @param id the identifier that process elements refer to the client with
 * @param name the name of the client
 * @param description the description, empty if none
 * @param framework the web service call library the client is called with
 * @param serviceClass the full qualified name of the generated service class
 * @param wsdlUrl the WSDL the client classes were generated from
 * @param endpoints the endpoints of each port, by port name; the first one is called first, the
 *          others are the fallbacks in order
 * @param properties the properties of the client
 * @param features the features of the client
 */
public record WebServiceClient(String id, String name, String description, String framework,
        String serviceClass, String wsdlUrl, Map<String, List<String>> endpoints,
        List<WebServiceClientProperty> properties, List<WebServiceClientFeature> features)
{
  /**
   * @return the names of the ports
   */
  public List<String> portTypes()
  {
    return new ArrayList<>(endpoints.keySet());
  }

  /**
   * @return the endpoint of the port that is called first, empty if the port has none, or
   *         <code>null</code> if there is no such port
   */
  public String endpoint(String portType)
  {
    List<String> portEndpoints = endpoints.get(portType);
    if (portEndpoints == null)
    {
      return null;
    }
    if (portEndpoints.isEmpty())
    {
      return "";
    }
    return portEndpoints.get(0);
  }

  /**
   * @return the fallback endpoints of the port in the order they are called, empty if there are
   *         none or there is no such port
   */
  public List<String> fallbackEndpoints(String portType)
  {
    List<String> portEndpoints = endpoints.get(portType);
    if (portEndpoints == null || portEndpoints.size() < 2)
    {
      return List.of();
    }
    return List.copyOf(portEndpoints.subList(1, portEndpoints.size()));
  }
}
