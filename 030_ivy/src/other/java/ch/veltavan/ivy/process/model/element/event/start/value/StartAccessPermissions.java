/*
 * Access permissions for a start element. They extend the base role and exception settings with a
 * flag that limits starting to workflow users. Instances are never changed in place: each setter,
 * including the overridden base setters, builds a new StartAccessPermissions that carries the
 * other values over. equals and hashCode combine the base class result with the flag.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StartAccessPermissions extends AccessPermissions
{
  private final boolean onlyWorkflowUsers;
  
  /**
   * Default form: the flag is set to true, and the error code IVY_SECURITY_FORBIDDEN is configured
   * through createIgnored.
   */
  public StartAccessPermissions(String role)
  {
    this(role, true, IgnoreableExceptionConfig.createIgnored(ErrorCode.IVY_SECURITY_FORBIDDEN));
  }
  
  public StartAccessPermissions(String role, boolean onlyWorkflowUsers, IgnoreableExceptionConfig exception)
  {
    super(role, exception);
    this.onlyWorkflowUsers = onlyWorkflowUsers;
  }

  public boolean onlyWorkflowUsers()
  {
    return onlyWorkflowUsers;
  }

  public StartAccessPermissions setOnlyWorkflowUsers(boolean wfUsersOnly)
  {
    return new StartAccessPermissions(getRole(), wfUsersOnly, getException());
  }

  /**
   * Overridden so that the copy stays a StartAccessPermissions and keeps the onlyWorkflowUsers
   * flag instead of dropping it.
   */
  @Override
  public StartAccessPermissions setRole(String role)
  {
    return new StartAccessPermissions(role, onlyWorkflowUsers, getException());
  }

  @Override
  public StartAccessPermissions setException(IgnoreableExceptionConfig ex)
  {
    return new StartAccessPermissions(getRole(), onlyWorkflowUsers, ex);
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
    // Exact class comparison keeps equality symmetric with base-class instances, which lack the
    // flag.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    StartAccessPermissions other = (StartAccessPermissions) obj;
    // The base class decides role and exception equality. The flag is then compared on top of that
    // result.
    return new EqualsBuilder()
      .appendSuper(super.equals(other))
      .append(onlyWorkflowUsers, other.onlyWorkflowUsers)
      .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(onlyWorkflowUsers)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    return super.toString() + " /onlyWorklfowUsers=" + onlyWorkflowUsers;
  }
}
