package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The target to where should be connected.
 */
public class RestTarget {

  /**
   * Only clientId may be null. The other fields pass null checks in the constructor.
   */
  private final String clientId;
  private final String path;
  private final Mappings templateParams;
  private final Mappings queryParams;
  private final RestHeaders headers;
  private final Mappings properties;

  /**
   * Target with no client, an empty path and no params, headers or properties.
   */
  public RestTarget() {
    this(null, "", Mappings.EMPTY, Mappings.EMPTY, RestHeaders.EMPTY, Mappings.EMPTY);
  }

  /**
   * The target to where should be connected.
   *
   * @param clientId The id of the client to connect over
   * @param path The path of the requested resource (URL)
   * @param templateParams The path parameter values.
   * @param queryParams The query parameter values.
   * @param headers The header values.
   * @param properties The target properties
   */
  public RestTarget(String clientId, String path, Mappings templateParams, Mappings queryParams, RestHeaders headers, Mappings properties) {
    // clientId is taken as given; null is allowed.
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

  /**
   * The id of the client to connect over.
   *
   * @return the id of the client to connect over.
   */
  public String getClientId() {
    return this.clientId;
  }

  /**
   * Each setter builds a new target and leaves this one unchanged. The new values go through the
   * same null checks as the constructor.
   */
  public RestTarget setClientId(String newId) {
    return new RestTarget(newId, path, templateParams, queryParams, headers, properties);
  }

  /**
   * The path of the requested resource. (resource URL)
   *
   * @return a full page or its partial path.
   */
  public String getPath() {
    return this.path;
  }

  public RestTarget setPath(String newPath) {
    return new RestTarget(clientId, newPath, templateParams, queryParams, headers, properties);
  }

  /**
   * The parameters which will replace the <code>{param}</code> placeholders in the path.
   *
   * @return all defined templateParams. Never <code>null</code>.
   */
  public Mappings getTemplateParams() {
    return this.templateParams;
  }

  public RestTarget setTemplateParams(Mappings newParams) {
    return new RestTarget(clientId, path, newParams, queryParams, headers, properties);
  }

  /**
   * The simple query parameters. The left side is the name and the right side is the value.
   *
   * @return all defined queryParams. Never <code>null</code>.
   * @see #setQueryParams(Mappings)
   */
  public Mappings getQueryParams() {
    return this.queryParams;
  }

  public RestTarget setQueryParams(Mappings newParams) {
    return new RestTarget(clientId, path, templateParams, newParams, headers, properties);
  }

  /**
   * The headers to be submitted with the HTTP request.
   *
   * @return the defined headers. Never <code>null</code>.
   */
  public RestHeaders getHeaders() {
    return this.headers;
  }

  public RestTarget setHeaders(RestHeaders newHeaders) {
    return new RestTarget(clientId, path, templateParams, queryParams, newHeaders, properties);
  }

  public Mappings getProperties() {
    return this.properties;
  }

  public RestTarget setProperties(Mappings newProps) {
    return new RestTarget(clientId, path, templateParams, queryParams, headers, newProps);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // Exact class comparison, so an instance of a subclass never equals a RestTarget.
    if (RestTarget.class != obj.getClass()) {
      return false;
    }
    final RestTarget other = (RestTarget) obj;
    // Compares all six fields. Keep this list in step with hashCode.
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
    // HashCodeBuilder requires both numbers to be odd. The fields match those in equals, so equal
    // targets hash alike.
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
    // Reflection prints every field, so new fields show up without changes here.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
