/*
 * JAXB binding of one web service client in the configuration file, using field access so the
 * annotated fields, not the accessors, decide the XML. Scalar settings are plain string fields.
 * The four repeated groups are lists that stay null until first read through their getter, and
 * JAXB and callers fill them through that getter. A WebServiceConfigurationNode holds these
 * objects as the client children of a folder.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A web service client as stored in the XML configuration of 9.3.7. Elements are written in the
 * order name, id, description, icon, wsdlUrl, wsCallLibrary, property*, feature*, service*,
 * environmentConfigurations*.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfig", propOrder = { "name", "id", "description", "icon", "wsdlUrl", "wsCallLibrary",
    "properties", "features", "services", "environmentConfigurations" })
public class WebServiceConfig implements Serializable {
  private static final long serialVersionUID = 1;

  // The schema requires name and id; the other scalar fields may be null and are then left out
  // when writing.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(required = true)
  protected String id;
  protected String description;
  protected String icon;
  protected String wsdlUrl;
  protected String wsCallLibrary;
  // Each entry is written as its own property element directly inside this one, with no wrapping
  // element around the list.
  @XmlElement(name = "property")
  protected List<Property> properties;
  @XmlElement(name = "feature")
  protected List<Feature> features;
  @XmlElement(name = "service")
  protected List<WsService> services;
  // No element name is given, so each entry is written as an environmentConfigurations element,
  // named after the field.
  protected List<EnvironmentConfiguration> environmentConfigurations;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getId() {
    return id;
  }

  public void setId(String value) {
    this.id = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String value) {
    this.description = value;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String value) {
    this.icon = value;
  }

  public String getWsdlUrl() {
    return wsdlUrl;
  }

  public void setWsdlUrl(String value) {
    this.wsdlUrl = value;
  }

  public String getWsCallLibrary() {
    return wsCallLibrary;
  }

  public void setWsCallLibrary(String value) {
    this.wsCallLibrary = value;
  }

  // The list getters create the list on first access and return the live list; callers add to it.
  public List<Property> getProperties() {
    // With no property element in the XML the field stays null; this check turns that into an
    // empty list, so callers never get null.
    if (properties == null) {
      properties = new ArrayList<>();
    }
    return this.properties;
  }

  public List<Feature> getFeatures() {
    if (features == null) {
      features = new ArrayList<>();
    }
    return this.features;
  }

  public List<WsService> getServices() {
    if (services == null) {
      services = new ArrayList<>();
    }
    return this.services;
  }

  public List<EnvironmentConfiguration> getEnvironmentConfigurations() {
    if (environmentConfigurations == null) {
      environmentConfigurations = new ArrayList<>();
    }
    return this.environmentConfigurations;
  }

}
