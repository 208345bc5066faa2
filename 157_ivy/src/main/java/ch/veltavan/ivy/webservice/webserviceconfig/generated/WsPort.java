package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.util.ArrayList;
import java.util.List;

/**
 * A port of a web service client: its name, the endpoint URI it calls first and the fallback
 * endpoint URIs tried after it, in order.
 */
public class WsPort {
  private String name;
  private String locationUri;
  private List<String> fallbackLocationUris;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLocationUri() {
    return locationUri;
  }

  public void setLocationUri(String locationUri) {
    this.locationUri = locationUri;
  }

  /**
   * Created on first access, so this never returns null; callers change the returned list.
   */
  public List<String> getFallbackLocationUris() {
    if (fallbackLocationUris == null) {
      fallbackLocationUris = new ArrayList<>();
    }
    return fallbackLocationUris;
  }
}
