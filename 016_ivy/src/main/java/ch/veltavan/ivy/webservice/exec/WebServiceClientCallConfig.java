/*
 * Holds the settings of one call: endpoint URL, feature names and a property map.
 */
package ch.veltavan.ivy.webservice.exec;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebServiceClientCallConfig
{
  public final URL endPoint;
  public final List<String> features;
  public final Map<String, Object> properties;

  /**
   * The list and map are kept as passed, so later changes by the caller show here.
   */
  public WebServiceClientCallConfig(URL endPoint, List<String> features,
          Map<String, Object> properties)
  {
    this.endPoint = endPoint;
    this.features = features;
    this.properties = properties;
  }
}
