/*
 * Immutable group of a payload mapping, a client error code and a status error code. The
 * constructor rejects null for each part, and every setter goes through it, so a null passed to a
 * setter fails the same way. equals and hashCode cover all three fields, and toString lists them
 * by reflection.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RestResponse
{
  private final RestPayloadMapping payload;
  private final ErrorCode clientError;
  private final ErrorCode statusError;

  /**
   * Each parameter is checked just before it is assigned, so the first null argument in order
   * decides which name the failure reports.
   */
  public RestResponse(RestPayloadMapping payload, ErrorCode clientError, ErrorCode statusError)
  {
    API.checkParameterNotNull(payload, "payload");
    this.payload = payload;
    API.checkParameterNotNull(clientError, "clientError");
    this.clientError = clientError;
    API.checkParameterNotNull(statusError, "statusError");
    this.statusError = statusError;
  }

  public RestPayloadMapping getPayload()
  {
    return this.payload;
  }

  /**
   * Returns a new response and keeps both error codes; the other setters work the same way.
   */
  public RestResponse setPayload(RestPayloadMapping newPayload)
  {
    return new RestResponse(newPayload, clientError, statusError);
  }

  public ErrorCode getClientError()
  {
    return this.clientError;
  }

  public RestResponse setClientError(ErrorCode newErrorCode)
  {
    return new RestResponse(payload, newErrorCode, statusError);
  }

  public ErrorCode getStatusError()
  {
    return this.statusError;
  }

  public RestResponse setStatusError(ErrorCode newErrorCode)
  {
    return new RestResponse(payload, clientError, newErrorCode);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    // Compares the exact class, so subclass instances are never equal.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    RestResponse other = (RestResponse) obj;
    return new EqualsBuilder()
            .append(this.payload, other.payload)
            .append(this.clientError, other.clientError)
            .append(this.statusError, other.statusError)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same fields that equals compares.
    return new HashCodeBuilder()
            .append(this.payload)
            .append(this.clientError)
            .append(this.statusError)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // Reads the fields through reflection, so a new field shows up in the output without any
    // change here.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
