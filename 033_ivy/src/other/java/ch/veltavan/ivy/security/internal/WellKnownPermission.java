/*
 * Holds permission ids known ahead of time; each instance adds itself to a static list when
 * constructed. initAllPermissions later attaches the matching stored IPermission from the
 * manager's repository, so getName can return the real name. Before that, or when no stored
 * permission has the id, getName falls back to the id as text, so an id of 42 gives the name 42.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class WellKnownPermission implements IPermission
{
  private static final List<WellKnownPermission> wellKnownPermissions = new ArrayList<>(1000);

  private final long identifier;
  /**
   * Stays null until initAllPermissions runs and also when the repository has no permission with
   * this id.
   */
  private IPermission permission;

  public WellKnownPermission(long identifier)
  {
    this.identifier = identifier;
    wellKnownPermissions.add(this);
  }

  @Override
  public long getId()
  {
    return identifier;
  }

  @Deprecated
  @Override
  public int getIdentifier()
  {
    return TableKeyCompatibilityConvertor.convertToInt(identifier);
  }

  @Override
  public String getName()
  {
    if (permission != null)
    {
      return permission.getName();
    }
    else
    {
      return Long.toString(identifier);
    }
  }

  public static void initAllPermissions(SecurityManager manager)
  {
    IPermission perm = IPermission.USER_SET_PASSWORD;
    // Collectors.toMap throws IllegalStateException if the repository returns two permissions with
    // the same id.
    Map<Long, IPermission> cache = manager.getPermissionRepository().all().stream()
      .collect(Collectors.toMap(IPermission::getId, Function.identity()));
    for (WellKnownPermission wellKnownPermission : wellKnownPermissions)
    {
      // Every registered instance is refreshed, and an id missing from the repository resets its
      // permission to null.
      wellKnownPermission.permission = cache.get(wellKnownPermission.getId());
    }
  }

  @Override
  public String toString()
  {
    return new StringBuilder().append("Permission [id=").append(getId()).append(", name=")
            .append(getName()).append("]").toString();
  }
}
