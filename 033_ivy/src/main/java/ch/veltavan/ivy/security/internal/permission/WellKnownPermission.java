/*
 * Represents a permission known by id alone, whose stored counterpart is attached later. Each
 * instance adds itself to a shared static list when constructed. initAllPermissions loads all
 * stored permissions, matches them by id and attaches them, after which getName reports the stored
 * name.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.internal.SecurityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class WellKnownPermission implements IPermission
{
  /**
   * Shared by all instances and only added to here; 1000 is just the initial capacity.
   */
  private static final List<WellKnownPermission> wellKnownPermissions = new ArrayList<>(1000);
  private final long identifier;
  /**
   * Null until initAllPermissions attaches the stored permission with the same id.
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

  @Override
  public String getName()
  {
    if (permission != null)
    {
      return permission.getName();
    }
    // Until a stored permission is attached, or when none has this id, the name is the id as text,
    // so 42 gives "42".
    return "" + identifier;
  }

  public static void initAllPermissions(SecurityManager manager)
  {
    // access all permission to trigger their initialization
    IPermission perm;
    perm = USER_SET_PASSWORD;
    // Collectors.toMap throws IllegalStateException if two stored permissions share an id.
    var cache = manager.getPermissionRepository().all().stream().collect(Collectors.toMap(IPermission::getId, Function.identity()));
    for (var wellKnownPermission : wellKnownPermissions)
    {
      // An id with no stored permission gets null, so that instance keeps its numeric name.
      wellKnownPermission.permission = cache.get(wellKnownPermission.getId());
    }
  }

  @Override
  public String toString()
  {
    return "Permission [id=" + getId() + ", name=" + getName() + "]";
  }
}
