/*
 * Immutable value object that names the web service configuration and operation a call element
 * uses, together with its property mappings. Equality and hash code cover all three fields, so two
 * configs whose parts are equal compare equal.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WebServiceCallConfig {

  private final String webserviceConfigId;
  private final Operation operation;
  private final Mappings properties;

  /**
   * All three arguments must be non-null. Blank strings are accepted here and are caught only by
   * isComplete.
   */
  public WebServiceCallConfig(String webserviceConfigId, Operation operation, Mappings properties) {
    API.checkParameterNotNull(webserviceConfigId, "webserviceConfigId");
    API.checkParameterNotNull(operation, "operation");
    API.checkParameterNotNull(properties, "properties");

    this.webserviceConfigId = webserviceConfigId;
    this.operation = operation;
    this.properties = properties;
  }

  public String getWebserviceConfigId() {
    return webserviceConfigId;
  }

  public Operation getOperation() {
    return operation;
  }

  public Mappings getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class rather than using instanceof, so a subclass instance never
    // equals a base instance.
    if (obj.getClass() != getClass())
      return false;
    WebServiceCallConfig other = (WebServiceCallConfig) obj;
    return new EqualsBuilder()
        .append(webserviceConfigId, other.webserviceConfigId)
        .append(operation, other.operation)
        .append(properties, other.properties)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(webserviceConfigId)
        .append(operation)
        .append(properties)
        .toHashCode();
  }

  /**
   * Complete only when the config id, the operation name and the operation port are all non-blank.
   * For example, an id of " " or an empty port yields false.
   */
  public boolean isComplete() {
    if (StringUtils.isBlank(webserviceConfigId)) {
      return false;
    }
    if (StringUtils.isBlank(operation.getName()) || StringUtils.isBlank(operation.getPort())) {
      return false;
    }
    return true;
  }
}
