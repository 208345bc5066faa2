/*
 * Holds an HTTP verb with its request-body and response payloads as an immutable record. Each
 * with-style method returns a copy with one payload swapped.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * REST Operation: GET, PATCH, POST, ...
 * 
 */
public record RestMethod(String httpMethod, RestPayload inBody, RestPayload outResult) {
  public static final RestMethod EMPTY = new RestMethod("");

  public RestMethod(String httpMethod) {
    this(httpMethod, RestPayload.EMPTY, RestPayload.EMPTY);
  }

  /**
   * Only httpMethod is checked on construction. The two payload withers check their own arguments
   * before copying.
   */
  public RestMethod {
    API.checkParameterNotNull(httpMethod, "httpMethod");
  }

  public RestMethod inBody(RestPayload newInBody) {
    API.checkParameterNotNull(newInBody, "newInBody");
    return new RestMethod(httpMethod(), newInBody, outResult());
  }

  public RestMethod outResult(RestPayload newOutResult) {
    API.checkParameterNotNull(newOutResult, "newOutResult");
    return new RestMethod(httpMethod(), inBody(), newOutResult);
  }

  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this, ToStringStyle.JSON_STYLE);
  }

}
