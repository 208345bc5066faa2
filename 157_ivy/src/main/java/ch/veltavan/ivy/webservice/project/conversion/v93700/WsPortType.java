/*
 * JAXB-bound bean naming a port type and listing its WsOperation entries, each read from an
 * operation element by field access. getOperations creates the list on first call, so it never
 * returns null, and since no setter exists callers add to the live list.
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
@XmlType(name = "wsPortType", propOrder = { "name", "operations" })

public class WsPortType
    implements Serializable {
  private static final long serialVersionUID = 1;

  protected String name;
  @XmlElement(name = "operation")
  protected List<WsOperation> operations;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public List<WsOperation> getOperations() {
    if (operations == null) {
      operations = new ArrayList<>();
    }
    return this.operations;
  }

}
