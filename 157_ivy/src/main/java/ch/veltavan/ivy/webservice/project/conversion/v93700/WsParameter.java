/*
 * JAXB binding of an operation parameter as two optional string elements, name then type, read and
 * written through the fields; a null field is left out of the XML.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A parameter or the return value of a web service operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsParameter", propOrder = { "name", "type" })
public class WsParameter implements Serializable {
  private static final long serialVersionUID = 1;

  protected String name;
  // The type is kept as plain text; nothing here checks or resolves it.
  protected String type;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getType() {
    return type;
  }

  public void setType(String value) {
    this.type = value;
  }

}
