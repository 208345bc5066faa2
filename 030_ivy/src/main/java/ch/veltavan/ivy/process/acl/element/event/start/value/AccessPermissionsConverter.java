/*
 * Converts start access permissions between separate legacy string aspects and the model object.
 * The aspects are a comma-separated role list, a workflow-user flag and an exception setting. The
 * create method and the to-aspect methods are counterparts, so writing the aspects and reading
 * them back should keep the roles, the anonymous flag and the exception.
 */
package ch.veltavan.ivy.process.acl.element.event.start.value;

import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

import org.apache.commons.lang3.StringUtils;

public class AccessPermissionsConverter
{
  public static StartAccessPermissions createFromStartAspects(String roleAspect, String wfUserAspect, String exceptionAspect)
  {
    // Any non-empty value counts as set. This matches toWfUserAspect, which writes "1" for
    // non-anonymous starts and an empty string otherwise.
    boolean onlyWfUsers = !wfUserAspect.isEmpty();
    return StartAccessPermissions.create()
            .roles(toRole(roleAspect).split(","))
            .anonymous(!onlyWfUsers)
            .exception(toException(exceptionAspect))
            .toPermissions();
  }

  private static String toRole(String roleAspect)
  {
    // isEmpty is true for both null and "", so both fall back to the default role.
    if (StringUtils.isEmpty(roleAspect))
    {
      return "Everybody";
    }
    return roleAspect;
  }

  /**
   * Several roles are written separated by ',', the form createFromStartAspects splits.
   */
  public static String toRoleAspect(AccessPermissions permissions)
  {
    return String.join(",", permissions.roles());
  }

  private static IgnoreableExceptionConfig toException(String exceptionAspect)
  {
    return new ExceptionConfigConverter(exceptionAspect).toAccessPermissionException();
  }
  
  public static String toWfUserAspect(StartAccessPermissions permissions)
  {
    if (!permissions.anonymous())
    {
      // Any non-empty value would read back as workflow-users-only; "1" is the value written here.
      return "1";
    }
    return "";
  }

  public static String toRoleException(AccessPermissions permissions)
  {
    return ExceptionConfigConverter.toExceptionAspect(permissions.exception());
  }

}
