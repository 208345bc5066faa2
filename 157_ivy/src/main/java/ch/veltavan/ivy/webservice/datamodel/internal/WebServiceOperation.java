/*
 * Holds the description of one web service operation: its name, result type name, parameter
 * descriptors and SOAP parameter style, all exposed through the IWebServiceOperation getters. The
 * fields are final and are set once in the constructor. The parameter list is kept as the
 * reference passed in. Equality and hash code both use all four fields, so two instances built
 * from equal values compare equal and hash alike.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import java.util.List;

import javax.jws.soap.SOAPBinding.ParameterStyle;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WebServiceOperation implements IWebServiceOperation
{
  private final String name;
  private final String resultType;
  private final List<WsParameterDesc> parameters;
  private final ParameterStyle style;

  public WebServiceOperation(String name, String resultType,
          ParameterStyle style, List<WsParameterDesc> parameters)
  {
    this.name = name;
    this.resultType = resultType;
    this.parameters = parameters;
    this.style = style;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getResultType()
  {
    return resultType;
  }

  @Override
  public List<WsParameterDesc> getParameters()
  {
    return parameters;
  }

  @Override
  public ParameterStyle getParameterTypeBinding() {
    return style;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // Only objects whose runtime class is exactly WebServiceOperation can be equal. An instance of
    // a subclass is rejected here even though instanceof would accept it.
    if (obj.getClass() != WebServiceOperation.class) {
      return false;
    }

    final WebServiceOperation otherOp = (WebServiceOperation)obj;
    // The parameters are compared with List.equals, so the same descriptors in a different order
    // make the operations unequal.
    return new EqualsBuilder().
        append(this.name, otherOp.name).
        append(this.resultType, otherOp.resultType).
        append(this.parameters, otherOp.parameters).
        append(this.style, otherOp.style).isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, which keeps equal operations on equal hash codes.
    return new HashCodeBuilder().
        append(this.name).
        append(this.resultType).
        append(this.parameters).
        append(this.style).toHashCode();
  }

}
