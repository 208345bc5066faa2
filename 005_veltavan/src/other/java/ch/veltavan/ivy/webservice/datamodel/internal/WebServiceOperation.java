/*
 * Holds the name, result type, parameter list and SOAP parameter style of one web service
 * operation as a value object. The fields are set once in the constructor and returned as held.
 * Both equals and hashCode use all four fields, so operations can be compared or kept in
 * hash-based collections.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import jakarta.jws.soap.SOAPBinding;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java representation of calls to a web service.
 */
public class WebServiceOperation implements IWebServiceOperation {

  private final String name;
  private final String resultType;
  private final List<WsParameterDesc> parameters;
  private final SOAPBinding.ParameterStyle style;

  /**
   * The parameter list is kept as passed, so later changes the caller makes to it show through
   * getParameters and affect equality.
   */
  public WebServiceOperation(String name, String resultType, SOAPBinding.ParameterStyle style, List<WsParameterDesc> parameters) {
    this.name = name;
    this.resultType = resultType;
    this.parameters = parameters;
    this.style = style;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getResultType() {
    return this.resultType;
  }

  @Override
  public List<WsParameterDesc> getParameters() {
    return this.parameters;
  }

  @Override
  public SOAPBinding.ParameterStyle getParameterTypeBinding() {
    return this.style;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // Compares against this exact class, so an instance of a subclass is never equal to a plain
    // operation.
    if (obj.getClass() != WebServiceOperation.class) {
      return false;
    }
    WebServiceOperation otherOp = (WebServiceOperation) obj;
    return new EqualsBuilder().append(this.name, otherOp.name)
            .append(this.resultType, otherOp.resultType).append(this.parameters, otherOp.parameters)
            .append(this.style, otherOp.style).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(this.name).append(this.resultType).append(this.parameters).append(this.style)
            .toHashCode();
  }
}
