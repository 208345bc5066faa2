/*
 * Wraps a WsFeature model and exposes its class name; equality, hash code and string form depend
 * on that class name alone, so wrappers of two different model objects with the same class name
 * are equal.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceFeature;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsFeature;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Wraps a WsFeature. Its identity is the feature class name.
 */
public class WebServiceFeature implements IWebServiceFeature
{
  private final WsFeature model;

  public WebServiceFeature(WsFeature model)
  {
    // Not checked for null; every method dereferences the model, so a null one fails on first use.
    this.model = model;
  }

  public WsFeature getModel()
  {
    return model;
  }

  @Override
  public String getClazz()
  {
    return model.getClazz();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    WebServiceFeature other = (WebServiceFeature) obj;
    // Two null class names count as equal here.
    return new EqualsBuilder()
            .append(model.getClazz(), other.model.getClazz())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(3, 17)
            .append(model.getClazz())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " [clazz=" + model.getClazz() + "]";
  }
}
