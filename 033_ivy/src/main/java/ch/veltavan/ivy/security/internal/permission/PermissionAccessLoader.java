/*
 * Resolves how a member stands on a list of permissions by walking ACLs upward. The member's own
 * ACLs are read first and count as explicit. Permissions without one go to the user's roles, or to
 * a role's parent, and from there up each parent chain. At a top-level role, permissions still
 * open are granted if DefaultPermissions lists them. Whatever remains is reported as not granted
 * or denied, so each requested permission appears at least once.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IAccessControl;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionAccess;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;

import java.util.ArrayList;
import java.util.List;

public class PermissionAccessLoader
{
  /**
   * notFoundPermissions keeps the input order of the permissions the member had no ACL for. They
   * become the input of the next lookup level.
   */
  public static record Result(List<IPermissionAccess> accesses, List<IPermission> notFoundPermissions) {};
  
  private final IPersistentTransaction tx;
  private final SecurityDescriptor descriptor;
  private final List<IPermission> permissions;
  
  public PermissionAccessLoader(IPersistentTransaction tx, SecurityDescriptor descriptor, List<IPermission> permissions)
  {
    this.tx = tx;
    this.descriptor = descriptor;
    this.permissions = permissions;
  }

  public List<IPermissionAccess> getPermissionAccess(ISecurityMember securityMember)
  {
    var result = loadAccesses(securityMember, true);

    var loader = new PermissionAccessLoader(tx, descriptor, result.notFoundPermissions);
    if (securityMember instanceof IUser user)
    {
      for (var role : user.getRoles())
      {
        // Each role is evaluated on its own over the same open list. A permission settled on
        // several roles therefore yields one entry per role.
        result.accesses.addAll(loader.getPermissionAccessForRole(role, false));
      }
    }
    else if (securityMember instanceof IRole role)
    {
      // A child role inherits from its parent without the explicit marking. A top-level role is
      // checked again with explicit true; its own ACLs were already read, so this pass can only
      // add explicit grants from the defaults.
      IRole parentRole = role.getParent();
      if (parentRole != null)
      {
        result.accesses.addAll(loader.getPermissionAccessForRole(parentRole, false));
      }
      else
      {
        // check explicit top level role access for fallback to
        // those permissions that can be accessed by every member
        result.accesses.addAll(loader.getPermissionAccessForRole(role, true));
      }
    }
    
    // Add all permissions for which no access settings exist.
    List<IPermission> availablePermissions = result.accesses.stream().map(IPermissionAccess::getPermission).toList();
    // Coverage is tested with List.contains, so IPermission equality decides which permissions
    // still need an entry.
    List<IPermissionAccess> otherAccesses = permissions.stream()
            .filter(p -> !availablePermissions.contains(p))
            .map(PermissionAccess::notGrantedNotDenied).toList();
    result.accesses.addAll(otherAccesses);
    return result.accesses;
  }
  
  /**
   * Climbs the parent chain with a fresh loader limited to the still open permissions, so each
   * level only checks what lower levels left open.
   */
  private List<IPermissionAccess> getPermissionAccessForRole(IRole role, boolean explicit)
  {
    var result = loadAccesses(role, explicit);
    if (!result.notFoundPermissions.isEmpty())
    {
      IRole parent = role.getParent();
      // Only the top of the chain consults the defaults. A permission that is neither set anywhere
      // nor default gets no entry here and is filled in later by getPermissionAccess.
      if (parent == null)
      {
        for (var notFoundPermission : result.notFoundPermissions)
        {
          if (descriptor.securityManager().defaultPermissions().isDefault(notFoundPermission))
          {
            if (explicit)
            {
              result.accesses.add(PermissionAccess.explicitGranted(notFoundPermission));              
            }
            else
            {
              result.accesses.add(PermissionAccess.granted(notFoundPermission, role));
            }
          }
        }
      }
      else
      {
        List<IPermissionAccess> all = new PermissionAccessLoader(tx, descriptor, result.notFoundPermissions).getPermissionAccessForRole(parent, explicit);
        result.accesses.addAll(all);
      }
    }
    return result.accesses;
  }

  private Result loadAccesses(ISecurityMember securityMember, boolean explicit)
  {
    var aclNotFoundPermissions = new ArrayList<IPermission>();
    var accesses = new ArrayList<IPermissionAccess>();
    // ACLs are loaded once per level and then scanned per permission. findAny takes one ACL if
    // several match.
    List<IAccessControl> acls = descriptor.loadAcls(tx, securityMember);
    for (var permission : permissions)
    {
      var acl = acls.stream().filter(a -> a.getPermission().equals(permission)).findAny().orElse(null);
      if (acl != null)
      {
        if (securityMember instanceof IRole role)
        {
          accesses.add(PermissionAccess.create(permission, acl, role, explicit));
        }
        else
        {
          accesses.add(PermissionAccess.create(permission, acl));
        }
      }
      else
      {
        aclNotFoundPermissions.add(permission);
      }
    }
    return new Result(accesses, aclNotFoundPermissions);
  }
}
