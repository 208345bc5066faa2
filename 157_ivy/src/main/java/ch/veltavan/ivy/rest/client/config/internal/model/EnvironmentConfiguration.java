/*
 * JAXB-bound model that pairs an environment name with the Configuration used for it. Both are
 * required XML elements, written in the order environment then configuration.
 */
package ch.veltavan.ivy.rest.client.config.internal.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB reads and writes the protected fields directly and does not go through
 * the getters and setters below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "environmentConfiguration", propOrder = { "environment", "configuration" })
public class EnvironmentConfiguration implements Serializable {

  private static final long serialVersionUID = 1L;

  @XmlElement(required = true)
  protected String environment;
  
  @XmlElement(required = true)
  protected Configuration configuration;

  public String getEnvironment() {
    return environment;
  }

  public void setEnvironment(String value) {
    this.environment = value;
  }
  
  public Configuration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(Configuration value) {
    this.configuration = value;
  }
}
