/*
 * Adapts one stored property model to IRestProperty, reading name, value, password flag and raw
 * text directly from the model and reporting each real edit to the owning RestClients so the data
 * model is marked changed. Equality and hashing use name, value and password flag, so wrappers
 * over different model objects with the same content compare equal.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

class RestProperty implements IRestProperty {
  
  private Property model;
  
  private RestClients restClients;
  
  RestProperty(RestClients restClients, Property model) {
    this.restClients = restClients;
    this.model = model;
  }

  @Override
  public String getName() {
    return model.getName();
  }

  @Override
  public String getValue() {
    return model.getValue();
  }

  @Override
  public void setValue(String value) {
    API.checkParameterNotNull(value, "value");
    // Setting the value it already has returns early, so a no-op edit does not mark the
    // configuration as changed.
    if (Objects.equals(model.getValue(), value)) {
      return;
    }
    model.setValue(value);
    restClients.setChanged(this);
  }

  @Override
  public boolean isPassword() {
    return model.isPassword();
  }
  
  Property getModel() {
    return model;
  }

  @Override
  public String getRaw()
  {
    return model.getRaw();
  }
  
  /**
   * RestClientConfig.removeProperty removes the first list entry found equal by this method.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    
    if (getClass() != obj.getClass()) {
      return false;
    }
    
    RestProperty other = (RestProperty) obj;
    return new EqualsBuilder()
            .append(model.getName(), other.model.getName())
            .append(model.getValue(), other.model.getValue())
            .append(model.isPassword(), other.model.isPassword())
            .isEquals();
  }
  
  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 17)
            .append(model.getName())
            .append(model.getValue())
            .append(model.isPassword())
            .toHashCode();
  }
  
  @Override
  public String toString() {
    // Renders the fields of the wrapped model in JSON style, not the wrapper's own fields.
    return ToStringBuilder.reflectionToString(model, ToStringStyle.JSON_STYLE);
  }
}
