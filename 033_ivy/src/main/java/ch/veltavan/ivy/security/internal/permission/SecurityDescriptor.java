/*
 * Stores and evaluates the access control entries of one persisted security descriptor, each entry
 * tying a permission id and a security member id to a granted or denied flag. Public readers and
 * mutators run their work inside Secure, which applies the PermissionCheck rule to the calling
 * session, then open a transaction with tx() and hand it to overloads that take that transaction.
 * Evaluation resolves a user by its own entry first, then by its roles. A role is resolved by its
 * own entry, then its parent chain, then the default permissions at the top-level role. The
 * security context is looked up once and cached on the instance.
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
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.AccessControlData;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorData;
import ch.veltavan.ivy.security.internal.db.DbAccessControlData;
import ch.veltavan.ivy.security.internal.session.SystemSession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;

import java.util.List;

public class SecurityDescriptor
        extends PersistentClientObject<SecurityDescriptorData>
        implements ISecurityDescriptor, IAuthorisable
{
  /**
   * Entries belonging to this descriptor; every find, create and delete of access controls goes
   * through this collection.
   */
  private final PersistentClientObjectChildren<AccessControlData, IAccessControl, AccessControl> accessControls;
  private final SecurityManager securityManager;
  /**
   * Filled on the first getSecurityContext call and reused afterwards, even when the context it
   * wraps is null.
   */
  private SecurityContextHolder securityContextHolder;

  public static IPersistentClientObjectProvider<SecurityDescriptorData, SecurityDescriptor> factory(
      SecurityManager securityManager)
  {
    // Builds one new descriptor per data handle, each bound to the given manager.
    return dataHandle -> new SecurityDescriptor(securityManager, dataHandle);
  }

  private SecurityDescriptor(SecurityManager securityManager, IPersistentObjectHandle<SecurityDescriptorData> dataHandle)
  {
    super(securityManager.getPersistencyService(), SecurityDescriptorData.class, dataHandle);
    this.securityManager = securityManager;
    // getKey() is passed as the parent key, so finds and creates through this collection work on
    // this descriptor's entries.
    this.accessControls = new PersistentClientObjectChildren<>(
        AccessControl.factory(securityManager),
        securityManager.getPersistencyService().getClassPersistencyService(AccessControlData.class),
        getKey());
  }

  SecurityManager securityManager()
  {
    return securityManager;
  }

  @Override
  public boolean hasPermission(ISession session, IPermission permission)
  {
    // Sudo keeps the lookup itself free of permission checks; the transactional overload below
    // decides the result.
    return Sudo.get(() -> tx().executeAndGet(tx -> hasPermission(tx, session, permission)));
  }

  public Boolean hasPermission(IPersistentTransaction tx, ISession session, IPermission permission)
  {
    // Decision order: a null session gives false, and the system session or a session whose user
    // is the system user gives true. Any other session is decided by the stored entries and roles.
    return Sudo.get(() ->
    {
      if (session == null)
      {
        return false;
      }

      if (session == SystemSession.INSTANCE)
      {
        return true;
      }

      if (session.isSessionUserSystemUser())
      {
        return true;
      }
      return readPermissionAccess(tx, session, permission).isGranted();
    });
  }

  private IPermissionAccess readPermissionAccess(IPersistentTransaction tx, ISession session,
      IPermission permission)
  {
    // An unknown session user is denied outright, without reading any entries.
    if (session.isSessionUserUnknown())
    {
      return PermissionAccess.explicitDenied(permission);
    }

    IUser sessionUser = session.getSessionUser();
    return getPermissionAccess(tx, permission, sessionUser);
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAllPermissions PERMISSION OR OWNS SecurityDescriptorReadAllPermissions@SYSTEM PERMISSION")
  public List<IPermission> getPermissions()
  {
    // The list comes from the descriptor's type, not from stored entries, so it also holds
    // permissions that have no entry.
    return new Secure(this) {}
        .exec(() -> securityManager.findSecurityDescriptorType(getData().getSecurityDescriptorTypeId()).getPermissions());
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadSecurityDescriptorType PERMISSION OR OWNS SecurityDescriptorReadSecurityDescriptorType@SYSTEM PERMISSION")
  public ISecurityDescriptorType getSecurityDescriptorType()
  {
    return new Secure(this) {}
        .exec(() -> securityManager.findSecurityDescriptorType(getData().getSecurityDescriptorTypeId()));
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAccessControl PERMISSION OR OWNS SecurityDescriptorReadAccessControl@SYSTEM PERMISSION")
  public List<IAccessControl> getAccessControlsForPermission(IPermission permission)
  {
    // Returns the entries of every member for this permission.
    return new Secure(this) {}
        .exec(() -> accessControls.find()
                .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
                .all());
  }

  @Override
  public void grantPermission(IPermission permission, ISecurityMember member)
  {
    tx().execute(tx -> grantPermission(tx, permission, member));
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorGrantPermission PERMISSION OR OWNS SecurityDescriptorGrantPermission@SYSTEM PERMISSION")
  public void grantPermission(IPersistentTransaction tx, IPermission permission, ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      // An existing entry for the pair is switched to granted, which also turns an explicit deny
      // into a grant. A null result fails the instanceof test and leads to a new entry.
      IAccessControl accessControl = findAccessControl(tx, permission, member);
      if (accessControl instanceof AccessControl)
      {
        ((AccessControl) accessControl).setGranted(tx, true);
      }
      else
      {
        createAccessControl(tx, permission, true, member);
      }
    });
  }

  private void createAccessControl(IPersistentTransaction tx, IPermission permission, boolean isGranted,
          ISecurityMember member)
  {
    // A member from a different security context is rejected with PersistencyException before
    // anything is written.
    if (!checkSecurityContext(tx, member))
    {
      throw new PersistencyException("SecurityMember not defined in security context of the security descriptor");
    }
    accessControls.createChild(tx, new AccessControlData(null, getKey(), permission.getId(), isGranted, member.getSecurityMemberId()));
  }

  private boolean checkSecurityContext(IPersistentTransaction tx, ISecurityMember member)
  {
    // With no context on the descriptor, any member is accepted; otherwise the member's context
    // must be equal to it.
    ISecurityContext securityContext = getSecurityContext(tx);
    if (securityContext == null)
    {
      return true;
    }
    else
    {
      return securityContext.equals(member.getSecurityContext());
    }
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Only the first call's transaction is used for the lookup; later calls ignore tx and return
    // the cached context.
    if (securityContextHolder == null)
    {
      securityContextHolder  = new SecurityContextHolder(getSecurityContextInternal(tx));
    }
    return securityContextHolder.getSecurityContext();
  }

  private ISecurityContext getSecurityContextInternal(IPersistentTransaction tx)
  {
    return Sudo.get(() -> securityManager.securityContexts().find(tx, this));
  }

  private IAccessControl findAccessControl(IPersistentTransaction tx, IPermission permission, ISecurityMember member)
  {
    // any() yields one matching entry or null. Grant and deny update an existing entry instead of
    // adding a second one for the same pair.
    return accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, member.getSecurityMemberId())
            .any();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUngrantPermission PERMISSION OR OWNS SecurityDescriptorUngrantPermission@SYSTEM PERMISSION")
  public void ungrantPermission(IPermission permission, ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      tx().execute(tx ->
      {
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        // Ungrant deletes only a granted entry. Afterwards the member falls back to its roles and
        // defaults. An explicit deny stays in place.
        if (accessControl != null && accessControl.isGranted())
        {
          accessControls.deleteChild(tx, accessControl.getId());
        }
      });
    });
  }

  @Override
  public void deletePermission(IPersistentTransaction tx, String securityMemberId)
  {
    // Removes every entry of the member, whatever its permission or flag, inside the caller's
    // transaction.
    for (IAccessControl acl : findAccessControl(tx, securityMemberId))
    {
      accessControls.deleteChild(tx, acl.getId());
    }
  }

  private List<IAccessControl> findAccessControl(IPersistentTransaction tx, String securityMemberId)
  {
    return accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, securityMemberId)
            .all();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorDenyPermission PERMISSION OR OWNS SecurityDescriptorDenyPermission@SYSTEM PERMISSION")
  public void denyPermission(IPermission permission, ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      tx().execute(tx ->
      {
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        // Mirrors grantPermission: an existing entry, even a grant, becomes a deny; otherwise a
        // denied entry is created, subject to the same context check.
        if (accessControl instanceof AccessControl)
        {
          ((AccessControl) accessControl).setGranted(tx, false);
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
    new Secure(this) {}.exec(() ->
    {
      tx().execute(tx ->
      {
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        // Deletes only an explicit deny; a grant for the pair stays, and the member then falls
        // back to its roles and defaults.
        if (accessControl != null && !accessControl.isGranted())
        {
          accessControls.deleteChild(tx, accessControl.getId());
        }
      });
    });
  }

  public List<IAccessControl> loadAcls(IPersistentTransaction persistentTransaction,
          ISecurityMember securityMemberId)
  {
    // Filters by the member's security member id and returns its entries for all permissions.
    return accessControls.find(persistentTransaction)
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, securityMemberId.getSecurityMemberId())
            .all();
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, IUser user)
  {
    AccessControl acl = accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, user.getSecurityMemberId())
            .any();

    return getPermissionAccessOrDefault(tx, acl, permission, user);
  }

  private IPermissionAccess getPermissionAccessOrDefault(IPersistentTransaction tx, IAccessControl acl,
          IPermission permission, IUser user)
  {
    // A user's own entry wins over its roles, whether it grants or denies.
    if (acl != null)
    {
      return PermissionAccess.create(permission, acl);
    }

    IPermissionAccess permissionAccess = null;
    // Roles are tried in order, and the first granted result is returned. Example: roles A then B,
    // A gives not granted and B gives granted, so B's result is returned. If neither is granted,
    // the result of the last role, B, is returned, which may be a deny.
    for (IRole role : user.getRoles())
    {
      permissionAccess = getPermissionAccess(tx, permission, role, false);
      if (permissionAccess.isGranted())
      {
        return permissionAccess;
      }
    }

    // Still null only when the user has no roles.
    if (permissionAccess == null)
    {
      return PermissionAccess.notGrantedNotDenied(permission);
    }
    return permissionAccess;
  }

  private IPermissionAccess getPermissionAccessOrDefault(IPersistentTransaction tx, IAccessControl acl,
          IPermission permission, IRole role, boolean explicit)
  {
    // A role's own entry wins; explicit records whether this role was the one asked about
    // directly.
    if (acl != null)
    {
      return PermissionAccess.create(permission, acl, role, explicit);
    }

    IRole parentRole = role.getParent();
    if (parentRole != null)
    {
      // The parent is resolved with explicit set to false, so a result found higher up is built as
      // non-explicit.
      return getPermissionAccess(tx, permission, parentRole, false);
    }
    else
    {
      // With no parent left, the permission is granted only if it is a default permission and this
      // role is the top-level role of its security context; otherwise it is neither granted nor
      // denied.
      if (securityManager.defaultPermissions().isDefault(permission) &&
          role.equals(role.getSecurityContext().roles().topLevel()))
      {
        // Asking the top-level role directly yields explicitGranted; reaching it through a child
        // role yields granted with that role attached.
        if (explicit)
        {
          return PermissionAccess.explicitGranted(permission);
        }
        return PermissionAccess.granted(permission, role);
      }
      else
      {
        return PermissionAccess.notGrantedNotDenied(permission);
      }
    }
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, IRole role,
          boolean explicit)
  {
    AccessControl acl = accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, role.getSecurityMemberId())
            .any();

    return getPermissionAccessOrDefault(tx, acl, permission, role, explicit);
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadPermissionAccess PERMISSION OR OWNS SecurityDescriptorReadPermissionAccess@SYSTEM PERMISSION")
  public IPermissionAccess getPermissionAccess(IPermission permission, ISecurityMember member)
  {
    return new Secure(this) {}
        .exec(() -> tx().executeAndGet(tx -> getPermissionAccess(tx, permission, member)));
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, ISecurityMember member)
  {
    // A user is resolved through its own entry and roles, while a role asked about directly starts
    // with explicit true.
    if (member.isUser())
    {
      return getPermissionAccess(tx, permission, (IUser)member);
    }

    return getPermissionAccess(tx, permission, (IRole)member, true);
  }

  List<IPermissionAccess> getPermissionAccess(List<IPermission> permissions, ISecurityMember member) {
    return tx().executeAndGet(tx ->
    {
      // Bulk evaluation for the given permissions and member is handed to PermissionAccessLoader
      // within this transaction.
      return new PermissionAccessLoader(tx, this, permissions).getPermissionAccess(member);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAllPermissionAccess PERMISSION OR OWNS SecurityDescriptorReadAllPermissionAccess@SYSTEM PERMISSION")
  public List<IPermissionAccess> getPermissionAccesses(ISecurityMember member)
  {
    return new Secure(this) {}
        .exec(() -> tx().executeAndGet(tx ->
        {
          // The permissions evaluated are those returned by getPermissions(), that is, all
          // permissions of the descriptor's type.
          return getPermissionAccess(getPermissions(), member);
        }));
  }

  @Override
  public IPermissionGroupAccess getPermissionGroupAccess(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    // The evaluator gets this descriptor and computes one state for the whole group and member.
    GroupAccessState accessState = new GroupAccessStateEvaluator(this).get(permissionGroup, member);
    return new PermissionGroupAccess(permissionGroup, accessState);
  }

  @Override
  public void checkPermission(ISession currentSession, IPermission permission) throws PermissionDeniedException
  {
    // Throws in every case where hasPermission is false, including a null session.
    if (!hasPermission(currentSession, permission))
    {
      throw new PermissionDeniedException(currentSession, permission);
    }
  }

  /**
   * Lets a null context be cached: a null holder means not yet looked up, while a holder with a
   * null context means looked up and absent.
   */
  private final static class SecurityContextHolder
  {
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

  @Override
  public long getId()
  {
    // Unboxes the key, so a null key throws NullPointerException here.
    return getKey();
  }

  @Override
  public Long getKey()
  {
    return (Long)super.getKey();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorDenyPermission PERMISSION OR OWNS SecurityDescriptorDenyPermission@SYSTEM PERMISSION")
  public void denyPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      // Reads the group's permissions without a transaction, unlike grantPermissions, which reads
      // them in the caller's transaction.
      for (IPermission permission : permissionGroup.getAllPermissions())
      {
        denyPermission(permission, member);
      }
    });
  }

  @Override
  public void grantPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    tx().execute(tx -> grantPermissions(tx, permissionGroup, member));
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorGrantPermission PERMISSION OR OWNS SecurityDescriptorGrantPermission@SYSTEM PERMISSION")
  public void grantPermissions(IPersistentTransaction persistentTransaction, IPermissionGroup permissionGroup,
          ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      // The cast requires a PermissionGroup, and any other implementation throws
      // ClassCastException. All grants use the one transaction passed in.
      for (IPermission permission : ((PermissionGroup) permissionGroup).getAllPermissions(persistentTransaction))
      {
        grantPermission(persistentTransaction, permission, member);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUndenyPermission PERMISSION OR OWNS SecurityDescriptorUndenyPermission@SYSTEM PERMISSION")
  public void undenyPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      // Each permission goes through undenyPermission, so only deny entries are removed and grants
      // stay.
      for (IPermission permission : permissionGroup.getAllPermissions())
      {
        undenyPermission(permission, member);
      }
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityDescriptorUngrantPermission PERMISSION OR OWNS SecurityDescriptorUngrantPermission@SYSTEM PERMISSION")
  public void ungrantPermissions(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    new Secure(this) {}.exec(() ->
    {
      // Each permission goes through ungrantPermission, so only granted entries are removed and
      // explicit denies stay.
      for (IPermission permission : permissionGroup.getAllPermissions())
      {
        ungrantPermission(permission, member);
      }
    });
  }
}
