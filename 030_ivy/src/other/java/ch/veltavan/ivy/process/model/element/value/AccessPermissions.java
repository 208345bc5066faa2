/*
 * Pairs a role name with its exception configuration. The constructor checks both, so each
 * instance holds a non-empty role and a non-null config, and both fields are final. The set
 * methods go through that constructor too, so they apply the same checks. equals and hashCode use
 * both fields, and equals only matches objects of exactly this class.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccessPermissions
{
  private final String role;
  private final IgnoreableExceptionConfig exception;
  
  public AccessPermissions(String role, IgnoreableExceptionConfig exception)
  {
    API.checkParameterNotEmpty(role, "role");
    API.checkParameterNotNull(exception, "exception");
    this.role = role;
    this.exception = exception;
  }
  
  public String getRole()
  {
    return role;
  }
  
  /**
   * Returns a new instance; this one keeps its role.
   */
  public AccessPermissions setRole(String newRole)
  {
    return new AccessPermissions(newRole, exception);
  }
  
  public IgnoreableExceptionConfig getException()
  {
    return exception;
  }
  
  public AccessPermissions setException(IgnoreableExceptionConfig newEx)
  {
    return new AccessPermissions(role, newEx);
  }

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
    if (getClass() != obj.getClass())
    {
      return false;
    }
    
    AccessPermissions other = (AccessPermissions) obj;
    return new EqualsBuilder()
            .append(role, other.role)
            .append(exception, other.exception)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(role)
            .append(exception)
            .toHashCode();
  }
  
  @Override
  public String toString()
  {
    // Gives e.g. "AccessPermissions /role=R /exception=" followed by the exception config's own
    // toString.
    return new StringBuilder(getClass().getSimpleName())
            .append(" /role=").append(role)
            .append(" /exception=").append(exception)
            .toString();
  }
}
