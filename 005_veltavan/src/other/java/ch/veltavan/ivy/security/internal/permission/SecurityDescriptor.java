/*
 * Persists one security descriptor and answers and edits who may do what on it, through child
 * access-control entries that each pair a permission id and a security member id with a granted
 * flag. A check runs in a transaction: no session is denied, the system session or system user is
 * allowed, an unknown user is denied, and any other user is resolved from their own entry, then
 * their roles and each role's parent chain, ending in the default grant of the top-level role.
 * Grant, deny, ungrant and undeny find the one entry for a permission and member, then update,
 * create or delete it. A new entry is only accepted for a member of the descriptor's security
 * context, which is looked up once and cached. The group variants loop these over a permission
 * group, and most public methods run their body through an anonymous Secure bound to this
 * descriptor, tagged with a @PermissionCheck rule.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.GroupAccessState;
import ch.veltavan.ivy.security.IAccessControl;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionAccess;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.IPermissionGroupAccess;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityDescriptorType;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.data.AccessControlData;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorData;
import ch.veltavan.ivy.security.internal.db.DbAccessControlData;
import ch.veltavan.ivy.security.internal.session.SystemSession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;

import java.util.List;

public class SecurityDescriptor extends PersistentClientObject<SecurityDescriptorData> implements ISecurityDescriptor, IAuthorisable
{
  /**
   * Entries whose parent key is this descriptor's key, so every find on it is already limited to
   * this descriptor.
   */
  private final PersistentClientObjectChildren<AccessControlData, IAccessControl, AccessControl> accessControls;

  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;

  /**
   * Null until the first getSecurityContext call; the holder then keeps the lookup result, so a
   * null context is not fetched again.
   */
  private SecurityContextHolder securityContextHolder;

  public static IPersistentClientObjectProvider<SecurityDescriptorData, SecurityDescriptor> factory(ch.veltavan.ivy.security.internal.SecurityManager securityManager)
  {
    // Provider for the persistence layer; each handle gets a new descriptor bound to the same
    // security manager.
    return handle -> new SecurityDescriptor(securityManager, handle);
  }

  private SecurityDescriptor(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IPersistentObjectHandle<SecurityDescriptorData> handle)
  {
    super(securityManager.getPersistencyService(), SecurityDescriptorData.class, handle);
    this.securityManager = securityManager;
    this.accessControls = new PersistentClientObjectChildren<>(AccessControl.factory(securityManager),
            securityManager.getPersistencyService().getClassPersistencyService(AccessControlData.class), getKey());
  }

  ch.veltavan.ivy.security.internal.SecurityManager securityManager()
  {
    return this.securityManager;
  }

  @Override
  public boolean hasPermission(ISession session, IPermission permission)
  {
    // Opens a transaction and runs the transactional overload inside Sudo.get.
    return Sudo.get(() -> tx().executeAndGet(tx -> hasPermission(tx, session, permission)));
  }

  public Boolean hasPermission(IPersistentTransaction tx, ISession session, IPermission permission)
  {
    return Sudo.get(() -> {
      // The order matters: the null test must come first, and the system session and system user
      // pass before any entry is read.
      if (session == null)
      {
        return false;
      }
      else if (session == SystemSession.INSTANCE)
      {
        return true;
      }
      else if (session.isSessionUserSystemUser())
      {
        return true;
      }
      // Only an ordinary session reaches the stored entries; granted means the resolved access
      // allows it.
      return readPermissionAccess(tx, session, permission).isGranted();
    });
  }

  private IPermissionAccess readPermissionAccess(IPersistentTransaction tx, ISession session, IPermission permission)
  {
    // An unknown session user never reaches the stored entries and is reported as explicitly
    // denied.
    if (session.isSessionUserUnknown())
    {
      return PermissionAccess.explicitDenied(permission);
    }
    return getPermissionAccess(tx, permission, session.getSessionUser());
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAllPermissions PERMISSION OR OWNS SecurityDescriptorReadAllPermissions@SYSTEM PERMISSION")
  public List<IPermission> getPermissions()
  {
    // The type id stored in this descriptor's data is resolved on each call, and its permission
    // list is returned.
    return new Secure(this)
    {}.exec(() -> securityManager.findSecurityDescriptorType(getData().getSecurityDescriptorTypeId()).getPermissions());
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadSecurityDescriptorType PERMISSION OR OWNS SecurityDescriptorReadSecurityDescriptorType@SYSTEM PERMISSION")
  public ISecurityDescriptorType getSecurityDescriptorType()
  {
    return new Secure(this)
    {}.exec(() -> securityManager.findSecurityDescriptorType(getData().getSecurityDescriptorTypeId()));
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAccessControl PERMISSION OR OWNS SecurityDescriptorReadAccessControl@SYSTEM PERMISSION")
  public List<IAccessControl> getAccessControlsForPermission(IPermission permission)
  {
    return new Secure(this)
    {}.exec(() -> this.accessControls
            .find().withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .all());
  }

  @Override
  public void grantPermission(IPermission permission, ISecurityMember member)
  {
    // Opens a transaction and passes it to the overload, so the lookup and the write share one
    // transaction.
    tx().execute(tx -> grantPermission(tx, permission, member));
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorGrantPermission PERMISSION OR OWNS SecurityDescriptorGrantPermission@SYSTEM PERMISSION")
  public void grantPermission(IPersistentTransaction tx, IPermission permission, ISecurityMember member)
  {
    new Secure(this)
    {}.exec(() -> {
      IAccessControl accessControl = findAccessControl(tx, permission, member);
      // An existing entry is switched to granted even if it was a deny; a null result also fails
      // instanceof and leads to a new entry.
      if (accessControl instanceof AccessControl)
      {
        AccessControl acl = (AccessControl) accessControl;
        acl.setGranted(tx, true);
      }
      else
      {
        // Creating an entry is the only path that checks the security context.
        createAccessControl(tx, permission, true, member);
      }
    });
  }

  private void createAccessControl(IPersistentTransaction tx, IPermission permission, boolean isGranted, ISecurityMember member)
  {
    if (!checkSecurityContext(tx, member))
    {
      // Thrown inside the caller's transaction, so no entry is written for a member of another
      // context.
      throw new PersistencyException("SecurityMember not defined in security context of the security descriptor");
    }
    // The new row carries a null id, this descriptor's key as parent, the permission id, the flag
    // and the member id.
    this.accessControls.createChild(tx, new AccessControlData(null,
            getKey(),
            permission.getId(),
            isGranted,
            member.getSecurityMemberId()));
  }

  private boolean checkSecurityContext(IPersistentTransaction tx, ISecurityMember member)
  {
    ISecurityContext securityContext = getSecurityContext(tx);
    // Without a context any member is accepted; otherwise the member's context must be equal to
    // it.
    if (securityContext == null)
    {
      return true;
    }
    return securityContext.equals(member.getSecurityContext());
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Cached on first use, so a context that changes later is not seen by this instance.
    if (securityContextHolder == null)
    {
      securityContextHolder = new SecurityContextHolder(getSecurityContextInternal());
    }
    return securityContextHolder.getSecurityContext();
  }

  private ISecurityContext getSecurityContextInternal()
  {
    return Sudo.get(()-> securityManager.securityContexts().find(this));
  }

  private IAccessControl findAccessControl(IPersistentTransaction tx, IPermission permission, ISecurityMember member)
  {
    // Filters on both permission and member; any() gives one match or null, which every caller
    // tests.
    return this.accessControls
            .find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, member.getSecurityMemberId())
            .any();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUngrantPermission PERMISSION OR OWNS SecurityDescriptorUngrantPermission@SYSTEM PERMISSION")
  public void ungrantPermission(IPermission permission, ISecurityMember member)
  {
    new Secure(this) {}.exec(() -> {
      // The lookup and delete run in one transaction started here.
      tx().execute(tx -> {
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        // Only a granted entry is deleted; an explicit deny stays.
        if (accessControl != null && accessControl.isGranted())
        {
          this.accessControls.deleteChild(tx, Long.valueOf(accessControl.getId()));
        }
      });
    });
  }

  @Override
  public void deletePermission(IPersistentTransaction tx, String securityMemberId)
  {
    // Removes every entry of the member, whatever the permission, in the caller's transaction and
    // with no @PermissionCheck.
    for (IAccessControl acl : findAccessControl(tx, securityMemberId))
    {
      this.accessControls.deleteChild(tx, Long.valueOf(acl.getId()));
    }
  }

  private List<IAccessControl> findAccessControl(IPersistentTransaction tx, String securityMemberId)
  {
    return this.accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, securityMemberId)
            .all();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorDenyPermission PERMISSION OR OWNS SecurityDescriptorDenyPermission@SYSTEM PERMISSION")
  public void denyPermission(IPermission permission, ISecurityMember member)
  {
    new Secure(this) {}.exec(() -> {
      tx().execute(tx -> {
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        // Same as granting with the flag reversed: an existing grant becomes a deny, and a missing
        // entry is created as a deny.
        if (accessControl instanceof AccessControl)
        {
          AccessControl acl = (AccessControl) accessControl;
          acl.setGranted(tx, false);
        }
        else
        {
          createAccessControl(tx, permission, false, member);
        }
      });
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUndenyPermission PERMISSION OR OWNS SecurityDescriptorUndenyPermission@SYSTEM PERMISSION")
  public void undenyPermission(IPermission permission, ISecurityMember member)
  {
    new Secure(this){}.exec(()-> {
      tx().execute(tx -> {
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        // Only a denied entry is deleted; an explicit grant stays.
        if (accessControl != null && !accessControl.isGranted())
        {
          accessControls.deleteChild(tx, Long.valueOf(accessControl.getId()));
        }
      });
    });
  }

  /**
   * Lists every entry of the given member on this descriptor, in the caller's transaction.
   */
  public List<IAccessControl> loadAcls(IPersistentTransaction tx, ISecurityMember securityMemberId)
  {
    return this.accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, securityMemberId.getSecurityMemberId())
            .all();
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, IUser user)
  {
    // A user's own entry is tried first and wins over anything set on their roles.
    AccessControl acl = (AccessControl) this.accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, user.getSecurityMemberId())
            .any();
    return getPermissionAccessOrDefault(tx, acl, permission, user);
  }

  private IPermissionAccess getPermissionAccessOrDefault(IPersistentTransaction tx, IAccessControl acl, IPermission permission, IUser user)
  {
    if (acl != null)
    {
      return PermissionAccess.create(permission, acl);
    }
    else
    {
      IPermissionAccess permissionAccess = null;
      // Roles are tried in the order getRoles returns them, and the first granted result wins;
      // explicit is false because the user was asked about, not the role.
      for (IRole role : user.getRoles())
      {
        permissionAccess = getPermissionAccess(tx, permission, role, false);
        if (permissionAccess.isGranted())
        {
          return permissionAccess;
        }
      }
      // Null means the user has no roles; otherwise the last role's result is returned, which may
      // be a deny or neither. Example: roles A (denied) then B (no entry, no parent, not default)
      // returns B's neither-granted-nor-denied.
      if (permissionAccess == null)
      {
        return PermissionAccess.notGrantedNotDenied(permission);
      }
      else
      {
        return permissionAccess;
      }
    }
  }

  private IPermissionAccess getPermissionAccessOrDefault(IPersistentTransaction tx, IAccessControl acl, IPermission permission, IRole role, boolean explicit)
  {
    if (acl != null)
    {
      return PermissionAccess.create(permission, acl, role, explicit);
    }
    else
    {
      // Without an entry the parent is asked, with explicit false since the answer is now
      // inherited.
      IRole parentRole = role.getParent();
      if (parentRole != null)
      {
        return getPermissionAccess(tx, permission, parentRole, false);
      }
      else if (securityManager.defaultPermissions().isDefault(permission)
              && role.equals(role.getSecurityContext().roles().topLevel()))
      {
        // Explicit stays true only when the top-level role itself was queried directly.
        if (explicit)
        {
          return PermissionAccess.explicitGranted(permission);
        }
        else
        {
          return PermissionAccess.granted(permission, role);
        }
      }
      else
      {
        return PermissionAccess.notGrantedNotDenied(permission);
      }
    }
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, IRole role, boolean explicit)
  {
    AccessControl acl = (AccessControl) this.accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID,  permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, role.getSecurityMemberId())
            .any();
    return getPermissionAccessOrDefault(tx, acl, permission, role, explicit);
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadPermissionAccess PERMISSION OR OWNS SecurityDescriptorReadPermissionAccess@SYSTEM PERMISSION")
  public IPermissionAccess getPermissionAccess(IPermission permission, ISecurityMember member)
  {
    // Public single lookup for any member type, inside its own transaction.
    return new Secure(this){}.exec(()-> tx().executeAndGet(tx -> getPermissionAccess(tx, permission, member)));
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, ISecurityMember member)
  {
    if (member.isUser())
    {
      return getPermissionAccess(tx, permission, (IUser) member);
    }
    // Any member that is not a user is cast to a role and resolved with explicit true.
    return getPermissionAccess(tx, permission, (IRole) member, true);
  }

  List<IPermissionAccess> getPermissionAccess(List<IPermission> permissions, ISecurityMember member)
  {
    // Batch resolution is handed to PermissionAccessLoader with this descriptor and the
    // transaction.
    return tx().executeAndGet(tx -> new PermissionAccessLoader(tx, this, permissions).getPermissionAccess(member));
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAllPermissionAccess PERMISSION OR OWNS SecurityDescriptorReadAllPermissionAccess@SYSTEM PERMISSION")
  public List<IPermissionAccess> getPermissionAccesses(ISecurityMember member)
  {
    // getPermissions is called inside the lambda, so its own Secure wrapper is run as well.
    return new Secure(this){}.exec(()-> tx().executeAndGet(tx -> getPermissionAccess(getPermissions(), member)));
  }

  @Override
  public IPermissionGroupAccess getPermissionGroupAccess(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    // The group state is computed by GroupAccessStateEvaluator over this descriptor.
    GroupAccessState accessState = new GroupAccessStateEvaluator(this).get(permissionGroup , member);
    return new PermissionGroupAccess(permissionGroup, accessState);
  }

  @Override
  public void checkPermission(ISession currentSession, IPermission permission) throws PermissionDeniedException
  {
    // Uses the same rules as hasPermission, but a refusal becomes a PermissionDeniedException
    // naming the session and permission.
    if (!hasPermission(currentSession , permission))
    {
      throw new PermissionDeniedException(currentSession , permission);
    }
  }

  @Override
  public long getId()
  {
    // Auto-unboxes the key, so a null key throws NullPointerException here.
    return this.getKey();
  }

  @Override
  public Long getKey()
  {
    return (Long) super.getKey();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorDenyPermission PERMISSION OR OWNS SecurityDescriptorDenyPermission@SYSTEM PERMISSION")
  public void denyPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this)
    {}.exec(()-> {
      // Each permission goes through the public denyPermission, which starts its own tx().execute
      // call.
      for (IPermission permission : permissionGroup.getAllPermissions())
      {
        this.denyPermission(permission, member);
      }
    });
  }

  @Override
  public void grantPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    tx().execute(tx -> grantPermissions(tx, permissionGroup, member));
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorGrantPermission PERMISSION OR OWNS SecurityDescriptorGrantPermission@SYSTEM PERMISSION")
  public void grantPermissions(IPersistentTransaction tx, IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this)
    {}.exec(()-> {
      // Needs a PermissionGroup, or the cast fails; all grants share the caller's transaction.
      for (IPermission permission : ((PermissionGroup) permissionGroup).getAllPermissions(tx))
      {
        this.grantPermission(tx, permission, member);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUndenyPermission PERMISSION OR OWNS SecurityDescriptorUndenyPermission@SYSTEM PERMISSION")
  public void undenyPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this)
    {}.exec(()-> {
      for (IPermission permission : permissionGroup.getAllPermissions())
      {
        this.undenyPermission(permission, member);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUngrantPermission PERMISSION OR OWNS SecurityDescriptorUngrantPermission@SYSTEM PERMISSION")
  public void ungrantPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this)
    {}.exec(()-> {
      // Ungrants each permission through the public method, so only granted entries are removed
      // and explicit denies stay.
      for (IPermission permission : permissionGroup.getAllPermissions())
      {
        this.ungrantPermission(permission, member);
      }
    });
  }

  /**
   * Caches the looked up security context, also when it is null.
   */
  private static final class SecurityContextHolder
  {
    /**
     * May hold null, which means no security context was found.
     */
    private final ISecurityContext securityContext;

    public SecurityContextHolder(ISecurityContext securityContext)
    {
      this.securityContext = securityContext;
    }

    public ISecurityContext getSecurityContext()
    {
      return securityContext;
    }
  }
}
