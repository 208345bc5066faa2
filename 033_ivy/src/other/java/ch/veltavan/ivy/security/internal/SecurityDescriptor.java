/*
 * Stores and evaluates the access-control entries of one security descriptor; each entry grants or
 * denies one permission to one user or role. Each method carrying a PermissionCheck annotation
 * runs its body through Secure bound to this descriptor, and writes run inside a transaction. A
 * write finds the entry for the permission and member, then sets its state, creates it or deletes
 * it. Permission questions go from the member's own entry to its roles and parent roles, ending in
 * the default-permission rule for a context's top-level role. The security context is looked up
 * once per instance and then cached, and new entries are refused for members of another context.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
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
import ch.veltavan.ivy.security.internal.permission.GroupAccessStateEvaluator;
import ch.veltavan.ivy.security.internal.permission.PermissionAccessLoader;
import ch.veltavan.ivy.security.internal.session.SystemSession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;

import java.util.List;

/**
 * {@linkplain ISecurityDescriptor Security descriptor}
 */
public class SecurityDescriptor extends PersistentClientObject<SecurityDescriptorData>
        implements ISecurityDescriptor, IAuthorisable {

  /**
   * Child rows whose parent key is this descriptor's key. Every entry lookup, creation and
   * deletion in this class goes through this collection, filtered by permission id, by security
   * member id, or by both.
   */
  private final PersistentClientObjectChildren<AccessControlData, IAccessControl, AccessControl> accessControls;
  private final SecurityManager securityManager;
  /**
   * Null until the first getSecurityContext call; after that it holds the looked-up context, which
   * may itself be null.
   */
  private SecurityContextHolder securityContextHolder;

  /**
   * The persistence layer calls this provider for each handle, and every descriptor it creates
   * shares the given security manager.
   */
  public static IPersistentClientObjectProvider<SecurityDescriptorData, SecurityDescriptor> factory(SecurityManager securityManager) {
    return (objectHandle) -> new SecurityDescriptor(securityManager, objectHandle);
  }

  /**
   * Database primary key field
   *
   * @return id
   */
  @Override
  @Deprecated
  public int getIdentifier() {
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  private SecurityDescriptor(SecurityManager securityManager, IPersistentObjectHandle<SecurityDescriptorData> handle) {
    super(securityManager.getPersistencyService(), SecurityDescriptorData.class, handle);
    this.securityManager = securityManager;
    // The child collection is keyed by getKey(), which is usable here because the super
    // constructor has already bound the handle.
    this.accessControls = new PersistentClientObjectChildren<>(AccessControl.factory(securityManager),
            securityManager.getPersistencyService().getClassPersistencyService(AccessControlData.class),
            this.getKey());
  }

  public SecurityManager securityManager() {
    return securityManager;
  }

  @Override
  public boolean hasPermission(ISession session, IPermission permission) {
    // Runs the transaction-bound overload in a new transaction inside Sudo.get. The cast narrows
    // executeAndGet's result to Boolean before it is unboxed to the primitive return.
    return Sudo.get(() -> (Boolean) transaction().executeAndGet(tx -> hasPermission(tx, session, permission)));
  }
  
  public Boolean hasPermission(IPersistentTransaction tx, ISession session, IPermission permission) {
    return Sudo.get(() -> {
      // Decision order: a null session is refused. The system session and a system-user session
      // are allowed without reading any entry. Only other sessions reach the stored entries.
      if (session == null) {
        return false;
      }
      if (session == SystemSession.INSTANCE) {
        return true;
      }
      if (session.isSessionUserSystemUser()) {
        return true;
      }
      return readPermissionAccess(tx, session, permission).isGranted();
    });
  }

  private IPermissionAccess readPermissionAccess(IPersistentTransaction tx, ISession session, IPermission permission) {
    // A session with an unknown user is judged by its session role. Otherwise it is judged by the
    // user, whose own entry is checked before any of its roles.
    if (session.isSessionUserUnknown()) {
      return getPermissionAccess(tx, permission, session.getSessionRole());
    } else {
      return getPermissionAccess(tx, permission, session.getSessionUser());
    }
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAllPermissions PERMISSION OR OWNS SecurityDescriptorReadAllPermissions@SYSTEM PERMISSION")
  @Override
  public List<IPermission> getPermissions() {
    var permission = new Secure(this) {};
    return permission.exec(() -> {
      // The type id held in this descriptor's data is resolved through the security manager on
      // each call, and that type supplies the permission list.
      var securityDescriptorType =
              securityManager.findSecurityDescriptorType(getData().getSecurityDescriptorTypeId());
      return securityDescriptorType.getPermissions();
    });
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorReadSecurityDescriptorType PERMISSION OR OWNS SecurityDescriptorReadSecurityDescriptorType@SYSTEM PERMISSION")
  @Override
  public ISecurityDescriptorType getSecurityDescriptorType() {
    var permission = new Secure(this) {};
    return permission.exec(() -> {
      return securityManager.findSecurityDescriptorType(getData().getSecurityDescriptorTypeId());
    });
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAccessControl PERMISSION OR OWNS SecurityDescriptorReadAccessControl@SYSTEM PERMISSION")
  @Override
  public List<IAccessControl> getAccessControlsForPermission(IPermission permission) {
    var secure = new Secure(this) {};
    return secure.exec(() -> {
      // Returns every entry with this permission id, whatever member it belongs to and whether it
      // grants or denies.
      return accessControls.find().withFilter(DbAccessControlData.COLUMN_PERMISSION_ID,
              permission.getId()).all();
    });
  }

  @Override
  public void grantPermission(IPermission permission, ISecurityMember member) {
    // Opens a transaction and delegates, so the Secure check and the change both happen in the
    // overload.
    transaction().execute(tx -> grantPermission(tx, permission, member));
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorGrantPermission PERMISSION OR OWNS SecurityDescriptorGrantPermission@SYSTEM PERMISSION")
  public void grantPermission(IPersistentTransaction tx, IPermission permission, ISecurityMember member) {
    var secure = new Secure(this) {};
    secure.exec(() -> {
      // An existing AccessControl entry for this pair has its flag set to granted in place, and
      // the method returns. A prior deny therefore becomes a grant instead of a second row. Only
      // when no such entry exists is a new granted entry created, which must pass the context
      // check.
      IAccessControl accessControl = findAccessControl(tx, permission, member);
      if (accessControl instanceof AccessControl) {
        AccessControl acl;
        if ((acl = (AccessControl)accessControl) == (AccessControl)accessControl) {
          acl.setGranted(tx, true);
          return;
        }
      }
      createAccessControl(tx, permission, true, member);
    });
  }

  private void createAccessControl(IPersistentTransaction tx, IPermission permission, boolean isGranted, ISecurityMember member) {
    // Refuses a member whose security context differs from this descriptor's. A new row carries
    // this descriptor's key as parent, the permission id, the granted state and the member's
    // security member id.
    if (!checkSecurityContext(tx, member)) {
      throw new PersistencyException("SecurityMember not defined in security context of the security descriptor");
    }

    accessControls.createChild(tx, new AccessControlData(null, getKey(),
            permission.getId(), isGranted, member.getSecurityMemberId()));
  }
  
  private boolean checkSecurityContext(IPersistentTransaction tx, ISecurityMember member) {
    var securityContext = getSecurityContext(tx);
    // A descriptor without a security context accepts members of any context. Otherwise the
    // contexts must be equal, or createAccessControl throws PersistencyException.
    if (securityContext == null) {
       return true;
    }
    return securityContext.equals(member.getSecurityContext());
  }

  /**
   * Gets the security context associated with this security descriptor.
   * @param tx
   * @return can be null, if it does not have an associated security context
   */
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Once the holder is set, later calls return the first answer without another lookup, even if
    // that answer was null, and their tx argument is not used.
    if (securityContextHolder == null) {
      ISecurityContext securityContext = getSecurityContextInternal(tx);
      securityContextHolder = new SecurityContextHolder(securityContext);
    }
    return securityContextHolder.getSecurityContext();
  }
  
  private ISecurityContext getSecurityContextInternal(IPersistentTransaction tx) {
    return Sudo.get(() -> {
      return securityManager.securityContexts().find(tx, this);
    });
  }

  /**
   * The holder lets a found-nothing result be cached: a non-null holder containing null means the
   * lookup was done and found no context.
   */
  private static final class SecurityContextHolder {
    private final ISecurityContext securityContext;

    public SecurityContextHolder(ISecurityContext securityContext) {
      this.securityContext = securityContext;
    }

    public ISecurityContext getSecurityContext() {
      return securityContext;
    }
  }

  private IAccessControl findAccessControl(IPersistentTransaction tx, IPermission permission, ISecurityMember member) {
    // Matches on both permission id and member id. Callers treat a null result as no entry for
    // this pair.
    return accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, member.getSecurityMemberId())
            .any();
  }

  /**
   * Removes the member's entry for this permission only if it grants. An explicit deny stays.
   */
  @PermissionCheck("SESSION OWNS SecurityDescriptorUngrantPermission PERMISSION OR OWNS SecurityDescriptorUngrantPermission@SYSTEM PERMISSION")
  @Override
  public void ungrantPermission(IPermission permission, final ISecurityMember member) {
    new Secure(this) {
    }.exec(() -> {
      transaction().execute(tx -> {
        IAccessControl ac = findAccessControl(tx, permission, member);
        // A missing entry makes this a no-op. Once the grant is removed, the member's access is
        // decided by its roles again.
        if (ac != null && ac.isGranted()) {
          accessControls.deleteChild(tx, ac.getId());
        }
      });
    });
  }

  @Override
  public void deletePermission(IPersistentTransaction tx, String securityMemberId) {
    // Removes every entry of the member across all permissions of this descriptor. It runs in the
    // caller's transaction and has no Secure check.
    for (IAccessControl acl : findAccessControl(tx, securityMemberId)) {
      accessControls.deleteChild(tx, acl.getId());
    }
  }

  private List<IAccessControl> findAccessControl(IPersistentTransaction tx, String securityMemberId) {
    return accessControls.find(tx).
      withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, securityMemberId).
      all();
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorDenyPermission PERMISSION OR OWNS SecurityDescriptorDenyPermission@SYSTEM PERMISSION")
  @Override
  public void denyPermission(IPermission permission, final ISecurityMember member) {
    new Secure(this) {
    }.exec(() -> {
      transaction().execute(tx -> {
        // This mirrors grantPermission: an existing entry is switched to denied in place.
        // Otherwise a new denied entry is created, subject to the security-context check.
        IAccessControl accessControl = findAccessControl(tx, permission, member);
        if (accessControl instanceof AccessControl) {
          AccessControl acl;
          if ((acl = (AccessControl)accessControl) == (AccessControl)accessControl) {
            acl.setGranted(tx, false);
            return;
          }
        }
        createAccessControl(tx, permission, false, member);
     });
    });
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorUndenyPermission PERMISSION OR OWNS SecurityDescriptorUndenyPermission@SYSTEM PERMISSION")
  @Override
  public void undenyPermission(IPermission permission, final ISecurityMember member) {
    new Secure(this) {
    }.exec(() -> {
      transaction().execute(tx -> {
        IAccessControl ac = findAccessControl(tx, permission, member);
        // Deletes only a denying entry; a grant for the same pair is left alone, and a missing
        // entry is a no-op.
        if (ac != null && !ac.isGranted()) {
          accessControls.deleteChild(tx, ac.getId());
        }
      });
    });
  }

  /**
   * Returns all entries of the member, for every permission, read in the caller's transaction with
   * no Secure check.
   */
  public List<IAccessControl> loadAcls(IPersistentTransaction tx, ISecurityMember securityMemberId) {
    return accessControls.find(tx).
            withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, securityMemberId.getSecurityMemberId()).
            all();
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, IUser user) {
    // The user's own entry, if one exists, decides outright, whether it grants or denies. Roles
    // are consulted only when there is none.
    AccessControl ac = (AccessControl) accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, user.getSecurityMemberId())
            .any();
    return getPermissionAccessOrDefault(tx, ac, permission, user);
  }

  private IPermissionAccess getPermissionAccessOrDefault(IPersistentTransaction tx,
          IAccessControl ac,
          IPermission permission, IUser user) {
    if (ac != null) {
      return PermissionAccess.create(permission, ac);
    }
    IPermissionAccess inherited = null;
    // Without an own entry, the user's roles are tried in order with explicit false, and the first
    // granting result wins. If none grants, the last role's result is returned, and a user without
    // roles gets not granted, not denied. Example: roles A (denied), then B (no entry, no parent,
    // no default) returns B's not-granted-not-denied result.
    for (IRole role : user.getRoles()) {
      inherited = getPermissionAccess(tx, permission, role, false);
      if (inherited.isGranted()) {
        return inherited;
      }
    }
    if (inherited == null) {
      return PermissionAccess.notGrantedNotDenied(permission);
    }
    return inherited;
  }

  private IPermissionAccess getPermissionAccessOrDefault(IPersistentTransaction tx,
          IAccessControl ac,
          IPermission permission, IRole role, boolean explicit) {
    // An entry on the role itself decides, and the explicit flag is passed into the result.
    // Without one, the parent is asked with explicit false, so any result reached through a parent
    // is built with explicit false.
    if (ac != null) {
      return PermissionAccess.create(permission, ac, role, explicit);
    }
    IRole parent = role.getParent();
    if (parent != null) {
      return getPermissionAccess(tx, permission, parent, false);
    }
    // Reached only at a role with no parent. A default permission counts as granted only when this
    // role is its security context's top-level role. The explicit flag then chooses between
    // explicitGranted and granted tagged with the role.
    if (securityManager.defaultPermissions().isDefault(permission)) {
      if (role.equals(role.getSecurityContext().roles().topLevel())) {
        if (explicit) {
          return PermissionAccess.explicitGranted(permission);
        }
        return PermissionAccess.granted(permission, role);
      }
    }
    return PermissionAccess.notGrantedNotDenied(permission);
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, IRole role, boolean explicit) {
    AccessControl ac = (AccessControl) accessControls.find(tx)
            .withFilter(DbAccessControlData.COLUMN_PERMISSION_ID, permission.getId())
            .withFilter(DbAccessControlData.COLUMN_SECURITY_MEMBER_ID, role.getSecurityMemberId())
            .any();
    return getPermissionAccessOrDefault(tx, ac, permission, role, explicit);
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorReadPermissionAccess PERMISSION OR OWNS SecurityDescriptorReadPermissionAccess@SYSTEM PERMISSION")
  @Override
  public IPermissionAccess getPermissionAccess(IPermission permission, ISecurityMember member) {
    return new Secure(this) {}.exec(() -> transaction().executeAndGet(tx -> getPermissionAccess(tx, permission, member)));
  }

  private IPermissionAccess getPermissionAccess(IPersistentTransaction tx, IPermission permission, ISecurityMember member) {
    // Users take the user path: their own entry first, then their roles. Any other member is cast
    // to IRole and queried with explicit true; that flag only reaches the result factories.
    if (member.isUser()) {
      return getPermissionAccess(tx, permission, (IUser) member);
    }
    return getPermissionAccess(tx, permission, (IRole) member, true);
  }

  public List<IPermissionAccess> getPermissionAccess(List<IPermission> permissions, ISecurityMember member) {
    return transaction().executeAndGet(tx -> {
      // A bulk variant with no Secure check. The loader gets the transaction, this descriptor and
      // the permission list, and computes the member's result for each permission.
      PermissionAccessLoader loader = new PermissionAccessLoader(tx, this, permissions);
      return loader.getPermissionAccess(member);
    });
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorReadAllPermissionAccess PERMISSION OR OWNS SecurityDescriptorReadAllPermissionAccess@SYSTEM PERMISSION")
  @Override
  public List<IPermissionAccess> getPermissionAccesses(final ISecurityMember member) {
    return new Secure(this) {}.exec(() -> 
                                    transaction().executeAndGet(tx -> {
                                      // getPermissions() runs its own Secure check before the bulk
                                      // load reads the entries for every permission of the
                                      // descriptor type.
                                      return getPermissionAccess(getPermissions(), member);
                                    }));
  }

  @Override
  public IPermissionGroupAccess getPermissionGroupAccess(IPermissionGroup permissionGroup, ISecurityMember member) {
    // No Secure check here. The evaluator, given this descriptor, computes the group's access
    // state for the member, and the result pairs that state with the group.
    GroupAccessState accessState = new GroupAccessStateEvaluator(this).get(permissionGroup, member);
    return new PermissionGroupAccess(permissionGroup, accessState);
  }

  @Override
  public void checkPermission(ISession currentSession, IPermission permission) throws PermissionDeniedException {
    // Throws exactly when hasPermission refuses, which includes a null session.
    if (!hasPermission(currentSession, permission)) {
      throw new PermissionDeniedException(currentSession, permission);
    }
  }

  @Override
  public long getId() {
    // Unboxes the key, which getKey narrows to Long from the inherited key.
    return getKey();
  }

  @Override
  public Long getKey() {
    return (Long) super.getKey();
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorDenyPermission PERMISSION OR OWNS SecurityDescriptorDenyPermission@SYSTEM PERMISSION")
  @Override
  public void denyPermissions(IPermissionGroup permissionGroup, final ISecurityMember member) {
    Secure secure = new Secure(this) {};
    secure.exec(() -> {
      // Each permission goes through the public denyPermission. So each one repeats the Secure
      // check and opens its own transaction through transaction(), and each may throw on a context
      // mismatch.
      for (IPermission permission : permissionGroup.getAllPermissions()) {
        denyPermission(permission, member);
      }
    });
  }

  @Override
  public void grantPermissions(IPermissionGroup permissionGroup, final ISecurityMember member) {
    transaction().execute(tx -> {
      grantPermissions(tx, permissionGroup, member);
    });
  }
  
  @PermissionCheck("SESSION OWNS SecurityDescriptorGrantPermission PERMISSION OR OWNS SecurityDescriptorGrantPermission@SYSTEM PERMISSION")
  public void grantPermissions(IPersistentTransaction tx, IPermissionGroup permissionGroup, final ISecurityMember member) {
    Secure secure = new Secure(this) {};
    secure.exec(() -> {
      // All grants share the caller's transaction, because the group is cast to PermissionGroup so
      // that its permissions can be read with the same tx. A group of any other IPermissionGroup
      // type fails the cast with ClassCastException.
      for (IPermission permission : ((PermissionGroup)permissionGroup).getAllPermissions(tx)) {
        grantPermission(tx, permission, member);
      }
    });
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorUndenyPermission PERMISSION OR OWNS SecurityDescriptorUndenyPermission@SYSTEM PERMISSION")
  @Override
  public void undenyPermissions(IPermissionGroup permissionGroup, final ISecurityMember member) {
    Secure secure = new Secure(this) {};
    secure.exec(
    () -> {
      // Runs undenyPermission once per permission in the group. Only denying entries are removed,
      // each with its own Secure check and transaction.
      for (IPermission permission : permissionGroup.getAllPermissions()) {
        undenyPermission(permission, member);
      }
    });
  }

  @PermissionCheck("SESSION OWNS SecurityDescriptorUngrantPermission PERMISSION OR OWNS SecurityDescriptorUngrantPermission@SYSTEM PERMISSION")
  @Override
  public void ungrantPermissions(IPermissionGroup permissionGroup, final ISecurityMember member) {
    Secure secure = new Secure(this) {};
    secure.exec(
      () -> {
        // Runs ungrantPermission once per permission in the group. Only granting entries are
        // removed, and explicit denies stay.
        for (IPermission permission : permissionGroup.getAllPermissions()) {
          ungrantPermission(permission, member);
        }
      });
  }
}
