/*
 * JAXB binding of one feature element of a web service client, read and written through its field
 * rather than its accessors, so the XML holds a single clazz element and nothing else.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A feature of a web service client configuration, named by its class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "feature", propOrder = { "clazz" })
public class Feature implements Serializable {
  private static final long serialVersionUID = 1;

  @XmlElement(required = true)
  protected String clazz;

  public String getClazz() {
    return clazz;
  }

  public void setClazz(String value) {
    this.clazz = value;
  }

}
