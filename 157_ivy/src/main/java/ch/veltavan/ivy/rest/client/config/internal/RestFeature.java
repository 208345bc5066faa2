/*
 * Wraps one stored feature entry as an IRestFeature, passing its class name straight through and
 * keeping the model object so the owning client config can remove it from the stored feature list.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class RestFeature implements IRestFeature
{
  private Feature model;
  
  RestFeature(Feature model) {
    this.model = model;
  }
  
  Feature getModel() {
    return model;
  }
  
  @Override
  public String getClazz() {
    return model.getClazz();
  }
    
  /**
   * Two wrappers are equal when their feature class strings match, even over distinct model
   * objects; RestClientConfig.removeFeature finds its list entry through this equality.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    
    if (getClass() != obj.getClass()) {
      return false;
    }
    
    RestFeature other = (RestFeature) obj;
    return new EqualsBuilder()
            .append(model.getClazz(), other.model.getClazz())
            .isEquals();
  }
  
  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 17)
            .append(model.getClazz())
            .toHashCode();
  }
}
