/*
 * JAXB-bound bean for one web service operation, read by field access with elements in the order
 * name, returnParameter, inputParameter. It holds a single return WsParameter and any number of
 * input ones.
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
@XmlType(name = "wsOperation", propOrder = { "name", "returnParameter", "inputParameters" })

public class WsOperation
    implements Serializable {
  private static final long serialVersionUID = 1;

  protected String name;
  protected WsParameter returnParameter;
  @XmlElement(name = "inputParameter")
  protected List<WsParameter> inputParameters;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public WsParameter getReturnParameter() {
    return returnParameter;
  }

  public void setReturnParameter(WsParameter value) {
    this.returnParameter = value;
  }

  // Creates the list on first call, so it never returns null; with no setter, callers add to the
  // returned live list.
  public List<WsParameter> getInputParameters() {
    if (inputParameters == null) {
      inputParameters = new ArrayList<>();
    }
    return this.inputParameters;
  }

}
