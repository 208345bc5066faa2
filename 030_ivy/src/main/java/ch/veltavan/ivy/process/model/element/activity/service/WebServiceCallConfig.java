/*
 * Immutable value holding the web service config id, the authentication and the operation for one
 * call. The constructor requires all three to be non-null. Equality and hashing compare all three
 * fields. isComplete judges readiness from the id and the operation's name and port only, and
 * never looks at authentication.
 */
package ch.veltavan.ivy.process.model.element.activity.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Authentication;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * All necessary configuration of the web service call.<br/>
 * The configuration is complete if the {@link #isComplete()} returns true;<br/>
 * otherwise it is not able to run the web service.
 * </p>
 */
public class WebServiceCallConfig
{
  private final String webserviceConfigId;
  private final Authentication authentication;
  private final Operation operation;

  /**
   * Non-null is not non-blank: an empty or whitespace id is accepted here and is only reported
   * later, by isComplete.
   */
  public WebServiceCallConfig(String webserviceConfigId, Authentication authentication, Operation operation)
  {
    API.checkParameterNotNull(webserviceConfigId, "webserviceConfigId");
    API.checkParameterNotNull(authentication, "authentication");
    API.checkParameterNotNull(operation, "operation");
    this.webserviceConfigId = webserviceConfigId;
    this.authentication = authentication;
    this.operation = operation;
  }

  public String getWebserviceConfigId()
  {
    return webserviceConfigId;
  }

  public Authentication getAuthentication()
  {
    return authentication;
  }

  public Operation getOperation()
  {
    return operation;
  }

  /**
   * {@inheritDoc} Checks field equality.
   * @param obj {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Compares exact classes, so a subclass instance never equals a base instance, which keeps
    // equals symmetric.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    WebServiceCallConfig other = (WebServiceCallConfig) obj;
    return new EqualsBuilder()
            .append(this.webserviceConfigId, other.webserviceConfigId)
            .append(this.authentication, other.authentication)
            .append(this.operation, other.operation)
            .isEquals();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, so equal configs always produce equal
    // hashes.
    return new HashCodeBuilder()
            .append(this.webserviceConfigId)
            .append(this.authentication)
            .append(this.operation)
            .toHashCode();
  }

  public boolean isComplete()
  {
    // A blank id means incomplete; e.g. an id of "" or "  " returns false before the operation is
    // checked.
    if (StringUtils.isBlank(webserviceConfigId))
    {
      return false;
    }
    // If either the operation name or the port is blank, the config is incomplete; e.g. name "get"
    // with port "" returns false.
    if (StringUtils.isBlank(operation.getName()) || StringUtils.isBlank(operation.getPort()))
    {
      return false;
    }
    return true;
  }

}
