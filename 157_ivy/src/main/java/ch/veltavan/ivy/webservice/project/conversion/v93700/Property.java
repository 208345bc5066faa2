/*
 * JAXB binding of one configuration value of a web service client, read and written through its
 * fields in the order name, value, password, with only the name required by the schema.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named value of a web service client configuration; a password value is marked as such.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property", propOrder = { "name", "value", "password" })
public class Property implements Serializable {
  private static final long serialVersionUID = 1;

  @XmlElement(required = true)
  protected String name;
  // Optional; when null, the value element is left out of the written XML.
  protected String value;
  // A primitive, so a missing password element reads as false, and the element is always written.
  protected boolean password;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isPassword() {
    return password;
  }

  public void setPassword(boolean value) {
    this.password = value;
  }

}
