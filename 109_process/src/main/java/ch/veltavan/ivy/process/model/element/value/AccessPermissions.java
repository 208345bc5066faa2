package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;

import java.util.List;
import java.util.Objects;

/**
 * Access restriction given by the allowed roles and the exception
 * configured for everyone else.
 */
public class AccessPermissions
{
  private final List<String> roles;
  private final IgnoreableExceptionConfig exception;

  /**
   * Both arguments must be non-null. The roles list is stored as given, not copied.
   */
  public AccessPermissions(List<String> roles, IgnoreableExceptionConfig exception)
  {
    API.checkParameterNotNull(roles, "roles");
    API.checkParameterNotNull(exception, "exception");

    this.roles = roles;
    this.exception = exception;
  }

  /**
   * @return the role identifier whose members are allowed to read/write
   */
  public List<String> roles()
  {
    return roles;
  }

  /**
   * Returns a new instance and leaves this one unchanged. newRoles must not be null.
   */
  public AccessPermissions roles(List<String> newRoles)
  {
    return new AccessPermissions(newRoles, exception);
  }

  /**
   * @return the first role, for callers that edit a single role; null when there is none
   */
  public String getRole()
  {
    return roles.isEmpty() ? null : roles.get(0);
  }

  /**
   * Returns a new instance whose only role is the given one.
   */
  public AccessPermissions setRole(String newRole)
  {
    return roles(List.of(newRole));
  }

  /**
   * @return the exception which should be thrown for members other then roles.
   */
  public IgnoreableExceptionConfig exception()
  {
    return exception;
  }

  public AccessPermissions exception(IgnoreableExceptionConfig newEx)
  {
    return new AccessPermissions(roles, newEx);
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
    // Requires the exact same class, so a subclass instance is never equal to this one.
    if (getClass() != obj.getClass())
    {
      return false;
    }

    AccessPermissions other = (AccessPermissions) obj;
    // Roles are compared as lists, so both their order and any duplicates affect equality.
    if (Objects.equals(this.roles, other.roles) && Objects.equals(this.exception, other.exception))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(roles, exception);
  }

  @Override
  public String toString()
  {
    return this.getClass().getSimpleName()
            + " /roles="+roles
            +" /exception="+exception;
  }
}
