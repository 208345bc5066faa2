/*
 * JAXB binding for one environment's settings: a required environment name followed by repeated
 * property, feature and service elements in that fixed order. Fields are bound directly, not
 * through the getters. Each list getter creates its list on first call and afterwards returns that
 * same list. There are no list setters, so callers add entries through the getters.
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
@XmlType(name = "environmentConfiguration", propOrder = {"environment", "properties", "features", "services"})
public class EnvironmentConfiguration implements Serializable
{

  private static final long serialVersionUID = 1L;

  @XmlElement(required = true)
  protected String environment;

  @XmlElement(name = "property")
  protected List<Property> properties;

  @XmlElement(name = "feature")
  protected List<Feature> features;

  @XmlElement(name = "service")
  protected List<WsService> services;

  public String getEnvironment()
  {
    return environment;
  }

  public void setEnvironment(String value)
  {
    this.environment = value;
  }

  public List<Property> getProperties()
  {
    if (properties == null)
    {
      properties = new ArrayList<Property>();
    }
    return this.properties;
  }

  public List<Feature> getFeatures()
  {
    if (features == null)
    {
      features = new ArrayList<Feature>();
    }
    return this.features;
  }

  public List<WsService> getServices()
  {
    if (services == null)
    {
      services = new ArrayList<WsService>();
    }
    return this.services;
  }

}
