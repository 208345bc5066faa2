/*
 * Adapts a Property model to IRestProperty. Name, value, password flag and raw text are read
 * through from the model. setValue writes to the model and then reports the change to the owning
 * RestClients. Equality and hashing use name, value and password flag, but not the raw text.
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

  private final Property model;
  private final RestClients restClients;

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
    // Null is rejected before the comparison, so a property can never be set to null through this
    // method.
    API.checkParameterNotNull(value, "value");
    
    // Setting the current value again returns early, so the owner is not told about a change that
    // did not happen.
    if (Objects.equals(model.getValue(), value)) {
      return;
    }
    model.setValue(value);
    // The owner is notified only after the model holds the new value, so it sees the updated
    // state.
    this.restClients.setChanged(this);
  }

  @Override
  public boolean isPassword() {
    return model.isPassword();
  }

  Property getModel() {
    return model;
  }

  @Override
  public String getRaw() {
    return model.getRaw();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RestProperty other = (RestProperty) obj;
    // Because the value is part of equality and of the hash code, setValue changes both. An
    // instance kept in a hash-based collection must not have its value changed while it is stored
    // there.
    return new EqualsBuilder()
            .append(this.model.getName(), other.model.getName())
            .append(this.model.getValue(), other.model.getValue())
            .append(this.model.isPassword(), other.model.isPassword())
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 17)
            .append(this.model.getName())
            .append(this.model.getValue())
            .append(this.model.isPassword())
            .toHashCode();
  }

  @Override
  public String toString() {
    // Reflects over the wrapped model's fields, not over this wrapper, so the owner reference does
    // not appear in the output.
    return ToStringBuilder.reflectionToString(model, ToStringStyle.JSON_STYLE);
  }

}
