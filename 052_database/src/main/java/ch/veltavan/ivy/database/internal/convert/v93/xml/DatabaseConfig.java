package ch.veltavan.ivy.database.internal.convert.v93.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Specification of a database instance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatabaseConfig", propOrder = {
    "properties",
    "environmentConfigs"
})
public class DatabaseConfig
        implements Serializable
{

  // JAXB binding of one databaseconfig element. The same type also models the nested
  // environmentConfig elements, whose environment attribute names the environment they override.
  // Field access is used, so JAXB reads and writes these fields directly, not through the
  // accessors.
  private static final long serialVersionUID = 1L;
  // Per propOrder, property elements come before environmentConfig elements.
  @XmlElement(name = "property")
  protected List<Property> properties;
  @XmlElement(name = "environmentConfig")
  protected List<DatabaseConfig> environmentConfigs;
  // The converter reads this only on entries from environmentConfigs, as the grouping key.
  @XmlAttribute(name = "environment")
  protected String environment;
  // required marks the schema only. The field stays null if it is never set, and the getter
  // returns it unchanged.
  @XmlAttribute(name = "name", required=true)
  protected String name;
  @XmlAttribute(name = "icon")
  @XmlSchemaType(name = "anyURI")
  protected String icon;
  @XmlAttribute(name = "url", required=true)
  protected String url;
  @XmlAttribute(name = "driver", required=true)
  protected String driver;
  @XmlAttribute(name = "user")
  protected String user;
  @XmlAttribute(name = "password")
  protected String password;
  // Integer rather than int, so an absent attribute stays null instead of becoming 0.
  @XmlAttribute(name = "maxconnections")
  protected Integer maxConnections;

  /**
   * Gets the value of the properties property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a
   * snapshot. Therefore any modification you make to the returned list will
   * be present inside the JAXB object. This is why there is not a
   * <CODE>set</CODE> method for the properties property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getProperties().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Property }
   * 
   * 
   */
  public List<Property> getProperties()
  {
    // Created lazily so callers never get null. The live list is returned, and additions through
    // it change this object.
    if (properties == null)
    {
      properties = new ArrayList<>();
    }
    return this.properties;
  }

  /**
   * Gets the value of the environmentConfigs property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a
   * snapshot. Therefore any modification you make to the returned list will
   * be present inside the JAXB object. This is why there is not a
   * <CODE>set</CODE> method for the environmentConfigs property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getEnvironmentConfigs().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link DatabaseConfig }
   * 
   * 
   */
  public List<DatabaseConfig> getEnvironmentConfigs()
  {
    // Same lazy creation. The list holds nested DatabaseConfig entries, which the converter reads
    // one level deep.
    if (environmentConfigs == null)
    {
      environmentConfigs = new ArrayList<>();
    }
    return this.environmentConfigs;
  }

  /**
   * Gets the value of the environment property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getEnvironment()
  {
    return environment;
  }

  /**
   * Sets the value of the environment property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setEnvironment(String value)
  {
    this.environment = value;
  }

  /**
   * Gets the value of the name property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Gets the value of the icon property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getIcon()
  {
    return icon;
  }

  /**
   * Sets the value of the icon property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setIcon(String value)
  {
    this.icon = value;
  }

  /**
   * Gets the value of the url property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUrl()
  {
    return url;
  }

  /**
   * Sets the value of the url property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setUrl(String value)
  {
    this.url = value;
  }

  /**
   * Gets the value of the driver property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDriver()
  {
    return driver;
  }

  /**
   * Sets the value of the driver property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDriver(String value)
  {
    this.driver = value;
  }

  /**
   * Gets the value of the user property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUser()
  {
    return user;
  }

  /**
   * Sets the value of the user property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setUser(String value)
  {
    this.user = value;
  }

  /**
   * Gets the value of the password property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Sets the value of the password property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setPassword(String value)
  {
    this.password = value;
  }

  /**
   * Gets the value of the maxConnections property.
   * 
   * @return possible object is {@link Integer }
   * 
   */
  public Integer getMaxConnections()
  {
    return maxConnections;
  }

  /**
   * Sets the value of the maxConnections property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   * 
   */
  public void setMaxConnections(Integer value)
  {
    this.maxConnections = value;
  }

}
