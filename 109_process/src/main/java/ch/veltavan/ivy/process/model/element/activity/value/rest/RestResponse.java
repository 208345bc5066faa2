/*
 * Immutable settings for handling a REST response: a payload mapping plus two error codes, one for
 * client errors and one for status errors. Each setter carries the other two fields over into a
 * new instance through the checking constructor, so no field can be null. Equality, hashing and
 * toString cover all three fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RestResponse {

  /**
   * Shared default with an empty payload mapping and both error codes set to the REST client
   * error.
   */
  public static final RestResponse EMPTY = new RestResponse(RestPayloadMapping.EMPTY);

  private final RestPayloadMapping payload;
  private final ErrorCode clientError;
  private final ErrorCode statusError;

  /**
   * Uses ErrorCode.IVY_ERROR_REST_CLIENT for both kinds of error until a setter replaces one of
   * them.
   */
  public RestResponse(RestPayloadMapping payload) {
    this(payload, ErrorCode.IVY_ERROR_REST_CLIENT, ErrorCode.IVY_ERROR_REST_CLIENT);
  }

  /**
   * Checks each parameter for null just before storing it.
   */
  public RestResponse(RestPayloadMapping payload, ErrorCode clientError, ErrorCode statusError) {
    API.checkParameterNotNull(payload, "payload");
    this.payload = payload;
    API.checkParameterNotNull(clientError, "clientError");
    this.clientError = clientError;
    API.checkParameterNotNull(statusError, "statusError");
    this.statusError = statusError;
  }

  public RestPayloadMapping getPayload() {
    return payload;
  }

  public RestResponse setPayload(RestPayloadMapping newPayload) {
    return new RestResponse(newPayload, clientError, statusError);
  }

  public ErrorCode getClientError() {
    return clientError;
  }

  public RestResponse setClientError(ErrorCode newErrorCode) {
    return new RestResponse(payload, newErrorCode, statusError);
  }

  public ErrorCode getStatusError() {
    return statusError;
  }

  public RestResponse setStatusError(ErrorCode newErrorCode) {
    return new RestResponse(payload, clientError, newErrorCode);
  }
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if(this == obj) {
      return true;
    }
    // Only an object of exactly this runtime class can be equal, and then only when the payload
    // and both error codes match.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RestResponse other = (RestResponse) obj;
    return new EqualsBuilder()
        .append(payload, other.payload)
        .append(clientError, other.clientError)
        .append(statusError, other.statusError)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, in the same order.
    return new HashCodeBuilder()
        .append(payload)
        .append(clientError)
        .append(statusError)
        .toHashCode();
  }

  @Override
  public String toString() {
    // Reflection prints all three fields using their own toString output.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
