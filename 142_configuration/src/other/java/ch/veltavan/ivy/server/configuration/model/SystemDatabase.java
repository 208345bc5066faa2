/*
 * JAXB binding of the systemDatabase type holding the system database connection: driver name,
 * connection URL, optional credentials, a list of properties and an optional auto-convert flag.
 * Fields are bound directly, and propOrder fixes the element order used when marshalling.
 */
package ch.veltavan.ivy.server.configuration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for systemDatabase complex type.
 * 
 * <pre>
 * &lt;complexType name="systemDatabase"&gt;
 * &lt;complexContent&gt;
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 * &lt;sequence&gt;
 * &lt;element ref="driverName"/&gt;
 * &lt;element ref="connectionUrl"/&gt;
 * &lt;element ref="username" minOccurs="0"/&gt;
 * &lt;element ref="password" minOccurs="0"/&gt;
 * &lt;element ref="property" maxOccurs="unbounded"/&gt;
 * &lt;element ref="autoConvert" minOccurs="0"/&gt;
 * &lt;/sequence&gt;
 * &lt;/restriction&gt;
 * &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "systemDatabase", propOrder = {
    "driverName",
    "connectionUrl",
    "username",
    "password",
    "properties",
    "autoConvert"
})
public class SystemDatabase implements Serializable
{
  private static final long serialVersionUID = 1L;
  // driverName and connectionUrl are required elements; the other single-value fields stay null
  // when their element is missing.
  @XmlElement(required = true)
  protected String driverName;
  @XmlElement(required = true)
  protected String connectionUrl;
  protected String username;
  protected String password;
  // Each entry is written as a separate property element; the field is null until getProperties
  // first runs.
  @XmlElement(name = "property")
  protected List<Property> properties;
  // A Boolean wrapper so an absent autoConvert element can be told apart from false.
  protected Boolean autoConvert;

  
  public String getDriverName()
  {
    return driverName;
  }

  
  public void setDriverName(String value)
  {
    this.driverName = value;
  }

  
  public String getConnectionUrl()
  {
    return connectionUrl;
  }

  
  public void setConnectionUrl(String value)
  {
    this.connectionUrl = value;
  }

  
  public String getUsername()
  {
    return username;
  }

  
  public void setUsername(String value)
  {
    this.username = value;
  }

  
  public String getPassword()
  {
    return password;
  }

  
  public void setPassword(String value)
  {
    this.password = value;
  }

  
  // Creates the list on first access and returns the live list itself, so callers add or remove
  // properties through it; there is no setter.
  public List<Property> getProperties()
  {
    if (properties == null)
    {
      properties = new ArrayList<Property>();
    }
    return this.properties;
  }

  
  // May return null when autoConvert was never set or read from XML.
  public Boolean isAutoConvert()
  {
    return autoConvert;
  }

  
  public void setAutoConvert(Boolean value)
  {
    this.autoConvert = value;
  }

}
