/*
 * JAXB-bound bean for one web service port, read by field access in element order: its name, its
 * required portType, a primary location URI and any fallback URIs.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsPort", propOrder = { "name", "portType", "locationUri", "fallbackLocationUris" })

public class WsPort
    implements Serializable {
  private static final long serialVersionUID = 1;
  protected String name;
  @XmlElement(required = true)
  protected String portType;
  protected String locationUri;
  @XmlElement(name = "fallbackLocationUri")
  protected List<String> fallbackLocationUris;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getPortType() {
    return portType;
  }

  public void setPortType(String value) {
    this.portType = value;
  }

  public String getLocationUri() {
    return locationUri;
  }

  public void setLocationUri(String value) {
    this.locationUri = value;
  }

  // Creates the list on first call and returns the live list. Callers that add to it change this
  // port, as the YAML conversion does when it puts the location URI first.
  public List<String> getFallbackLocationUris() {
    if (fallbackLocationUris == null) {
      fallbackLocationUris = new ArrayList<>();
    }
    return this.fallbackLocationUris;
  }

  public void setFallbackLocationUris(List<String> fallbackLocationUris) {
    this.fallbackLocationUris = fallbackLocationUris;
  }

}
