/*
 * Ties a path to one RestMethod together with its query, path and header parameters, tags and
 * documentation, as an immutable record. The two-argument constructor fills every other component
 * with empty defaults. Each with-style method rejects null, then returns a copy with one component
 * replaced. Record equality covers all seven components, so two resources differing only in tags
 * or doc are distinct.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import ch.veltavan.api.API;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * REST end-point (e.g. QueryParams), and the
 * handled Method (e.g.GET).
 * 
 */
public record RestResource(String path, RestMethod method, RestParams queryParams, RestParams pathParams, RestParams headers, List<String> tags, String doc) {
  /**
   * An empty path and RestMethod.EMPTY, with all parameter lists, tags and doc empty.
   */
  public static final RestResource EMPTY = new RestResource("", RestMethod.EMPTY);

  public RestResource(String path, RestMethod method) {
    this(path, method, RestParams.EMPTY, RestParams.EMPTY, RestParams.EMPTY, Collections.emptyList(), "");
  }

  /**
   * Only path and method are checked on construction. The other components are checked by their
   * own withers.
   */
  public RestResource {
    API.checkParameterNotNull(path, "path");
    API.checkParameterNotNull(method, "method");
  }

  public RestResource queryParams(RestParams newQueryParams) {
    API.checkParameterNotNull(newQueryParams, "newQueryParams");
    return new RestResource(path(), method(), newQueryParams, pathParams(), headers(), tags(), doc());
  }

  public RestResource pathParams(RestParams newPathParams) {
    API.checkParameterNotNull(newPathParams, "newPathParams");
    return new RestResource(path(), method(), queryParams(), newPathParams, headers(), tags(), doc());
  }

  public RestResource headers(RestParams newHeaders) {
    API.checkParameterNotNull(newHeaders, "newHeaders");
    return new RestResource(path(), method(), queryParams(), pathParams(), newHeaders, tags(), doc());
  }

  public RestResource tags(List<String> newTags) {
    API.checkParameterNotNull(newTags, "newTags");
    return new RestResource(path(), method(), queryParams(), pathParams(), headers(), newTags, doc());
  }

  public RestResource doc(String newDoc) {
    API.checkParameterNotNull(newDoc, "newDoc");
    return new RestResource(path(), method(), queryParams(), pathParams(), headers(), tags(), newDoc);
  }

  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this, ToStringStyle.JSON_STYLE);
  }
}
