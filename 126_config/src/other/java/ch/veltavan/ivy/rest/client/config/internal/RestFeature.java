/*
 * Exposes a Feature model as an IRestFeature and passes its class name through. Two wrappers are
 * equal when their models' class names match, and the hash code is built from that name alone.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class RestFeature implements IRestFeature {

  private final Feature model;

  RestFeature(Feature model) {
    this.model = model;
  }

  /**
   * Package-private access to the wrapped model, so code in this package can reach it without
   * going through the interface.
   */
  Feature getModel() {
    return model;
  }

  @Override
  public String getClazz() {
    return model.getClazz();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RestFeature other = (RestFeature) obj;
    // Only the class name is compared, so two distinct Feature objects naming the same class are
    // equal. Two null names also count as equal.
    return new EqualsBuilder()
            .append(this.model.getClazz(), other.model.getClazz())
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 17)
            .append(this.model.getClazz())
            .toHashCode();
  }

}
