/*
 * Immutable address of a REST call: an optional client id, a path, template and query parameter
 * mappings, headers, and property mappings. Each setter carries every other field over into a new
 * RestTarget through the full constructor, which checks every field except clientId for null.
 * equals, hashCode and toString cover all six fields, and clientId takes part in each of them even
 * when it is null.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RestTarget {

  /**
   * The only field allowed to be null; the no-argument constructor leaves it null until
   * setClientId supplies one.
   */
  private final UUID clientId;
  private final String path;
  private final Mappings templateParams;
  private final Mappings queryParams;
  private final RestHeaders headers;
  private final Mappings properties;

  /**
   * Starts with no client, an empty path, and empty parameter, header and property collections.
   */
  public RestTarget() {
    this(null, "", Mappings.EMPTY, Mappings.EMPTY, RestHeaders.EMPTY, Mappings.EMPTY);
  }

  /**
   * templateParams comes before queryParams in the parameter list; both are Mappings, so swapped
   * arguments still compile.
   */
  public RestTarget(UUID clientId, String path, Mappings templateParams, Mappings queryParams, RestHeaders headers, Mappings properties) {
    this.clientId = clientId;
    API.checkParameterNotNull(path, "path");
    this.path = path;
    API.checkParameterNotNull(queryParams, "queryParams");
    this.queryParams = queryParams;
    API.checkParameterNotNull(templateParams, "templateParams");
    this.templateParams = templateParams;
    API.checkParameterNotNull(headers, "headers");
    this.headers = headers;
    API.checkParameterNotNull(properties, "properties");
    this.properties = properties;
  }

  public UUID getClientId() {
    return clientId;
  }

  public RestTarget setClientId(UUID newId) {
    return new RestTarget(newId, path, templateParams, queryParams, headers, properties);
  }

  public String getPath() {
    return path;
  }

  public RestTarget setPath(String newPath) {
    return new RestTarget(clientId, newPath, templateParams, queryParams, headers, properties);
  }

  public Mappings getTemplateParams() {
    return templateParams;
  }

  public RestTarget setTemplateParams(Mappings newParams) {
    return new RestTarget(clientId, path, newParams, queryParams, headers, properties);
  }

  public Mappings getQueryParams() {
    return queryParams;
  }

  public RestTarget setQueryParams(Mappings newParams) {
    return new RestTarget(clientId, path, templateParams, newParams, headers, properties);
  }

  public RestHeaders getHeaders() {
    return headers;
  }

  public RestTarget setHeaders(RestHeaders newHeaders) {
    return new RestTarget(clientId, path, templateParams, queryParams, newHeaders, properties);
  }

  public Mappings getProperties() {
    return properties;
  }

  public RestTarget setProperties(Mappings newProps) {
    return new RestTarget(clientId, path, templateParams, queryParams, headers, newProps);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if(this == obj) {
      return true;
    }
    // Compares against RestTarget.class itself, so only plain RestTarget objects pass; an object
    // of any subclass is rejected.
    if (RestTarget.class != obj.getClass()) {
      return false;
    }
    final RestTarget other = (RestTarget) obj;
    return new EqualsBuilder()
        .append(clientId, other.clientId)
        .append(path, other.path)
        .append(templateParams, other.templateParams)
        .append(queryParams, other.queryParams)
        .append(headers, other.headers)
        .append(properties, other.properties)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // The seeds 7 and 21 set HashCodeBuilder's starting value and multiplier; changing them
    // changes every hash but not equality.
    return new HashCodeBuilder(7, 21)
        .append(clientId)
        .append(path)
        .append(templateParams)
        .append(queryParams)
        .append(headers)
        .append(properties)
        .toHashCode();
  }

  @Override
  public String toString() {
    // Reflection prints all six fields, showing a missing client id as null.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
