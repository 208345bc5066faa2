/*
 * Stores, looks up and deletes the roles of one security context through the role persistency
 * service, turning stored handles into Role objects with a factory bound to the security manager.
 * Each public operation wraps a transactional inner method in a Secure check, while the overloads
 * taking an IPersistentTransaction run inside the caller's transaction without that wrapper.
 * Creation goes through the inner Creator, which validates name and parent, creates a security
 * member, then stores the role data. Lookups by name, the top-level lookup and the list of all
 * roles are limited to this context's security system id.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.db.NullKey;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleConfigurationDelegator;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.role.IRoleRepository;
import ch.veltavan.ivy.security.role.NewRole;
import ch.veltavan.ivy.security.role.ReservedRoleNames;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class RoleRepository implements IRoleRepository {

  private static final String TOP_LEVEL_ROLE_DESCRIPTION = "Top level role";

  private final SecurityContext securityContext;
  private final SecurityManager securityManager;
  /**
   * Id of this context's security system; name, top-level and list queries filter on it so roles
   * of other systems are not returned.
   */
  private final long securitySystemId;
  private final IPersistentClientObjectProvider<RoleData, Role> factory;
  private final IClassPersistencyService<RoleData> roles;

  RoleRepository(SecurityContext securityContext) {
    this.securityContext = securityContext;
    securityManager = securityContext.getSecurityManager();
    securitySystemId = securityContext.getId();
    factory = Role.factory(securityManager);
    roles = securityManager.getRolePersistencyService();
  }

  @Override
  public Role create(String name) {
    // Builds a NewRole with only a name, so it has no parent and Creator falls back to the
    // top-level role as parent.
    return create(NewRole.create(name).toNewRole());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleCreate PERMISSION OR OWNS RoleCreate@SYSTEM PERMISSION")
  public Role create(NewRole role) {
    // Runs the creation in one transaction with topLevel false, so reserved names are rejected.
    return new Secure(securityContext) {}
        .exec(() -> executeAndGet(transaction -> create(transaction, role, false)));
  }

  /**
   * Entry for callers already inside a transaction; topLevel true lets a reserved name through and
   * stores no parent.
   */
  Role create(IPersistentTransaction transaction, NewRole role, boolean topLevel) {
    return new Creator(transaction, role, topLevel).create();
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  public void delete(String roleName) {
    new Secure(securityContext) {}.exec(() -> {
      execute(transaction -> delete(transaction, roleName));
    });
  }

  /**
   * A name that does not resolve in this security system is ignored rather than reported.
   */
  public void delete(IPersistentTransaction transaction, String roleName) {
    Role role = find(transaction, roleName);
    if (role == null) {
      return;
    }
    delete(transaction, role);
  }

  /**
   * Removes the stored role data and then disables, but does not remove, the role's security
   * member.
   */
  void delete(IPersistentTransaction transaction, Role role) {
    roles.delete(transaction, (RoleData) role.getData(transaction));
    role.getSecurityMember().setEnabled(false);
  }

  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole find(long roleId) {
    return new Secure(securityContext) {}
        .exec(() -> executeAndGet(transaction -> find(transaction, roleId)));
  }

  /**
   * Reads by role id without the security system filter, so the role's context is compared
   * afterwards and a role from another context yields null.
   */
  private IRole find(IPersistentTransaction transaction, long roleId) {
    IPersistentObjectHandle<RoleData> handle = roles.read(transaction,
        DbRoleData.COLUMN_ROLE_ID.getName(), roleId);
    if (handle == null) {
      return null;
    }
    var role = factory.getClientObject(handle);
    if (!securityContext.equals(role.getSecurityContext())) {
      return null;
    }
    return role;
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole findById(String securityMemberId) {
    return new Secure(securityContext) {}
        .exec(() -> executeAndGet(transaction -> findInternalRoleById(transaction, securityMemberId)));
  }

  /**
   * Matches on the security member id alone; no security system filter or context comparison is
   * applied here.
   */
  public IRole findInternalRoleById(IPersistentTransaction transaction, String securityMemberId) {
    IPersistentObjectHandle<RoleData> handle = roles.read(transaction,
        new FieldValuePair(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId));
    if (handle == null) {
      return null;
    }
    return factory.getClientObject(handle);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole find(String roleName) {
    return new Secure(securityContext) {}
        .exec(() -> executeAndGet(transaction -> find(transaction, roleName)));
  }

  /**
   * A role with the same name in another security system is not matched.
   */
  private Role find(IPersistentTransaction transaction, String roleName) {
    IPersistentObjectHandle<RoleData> handle = roles.read(transaction,
        new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId),
        new FieldValuePair(DbRoleData.COLUMN_NAME, roleName));
    if (handle == null) {
      return null;
    }
    return factory.getClientObject(handle);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole topLevel() {
    return new Secure(securityContext) {}
        .exec(() -> executeAndGet(this::topLevel));
  }

  /**
   * The top-level role is the one in this security system whose parent security member id is the
   * null key; null when none is stored yet.
   */
  public IRole topLevel(IPersistentTransaction transaction) {
    IPersistentObjectHandle<RoleData> handle = roles.read(transaction,
        new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId),
        new FieldValuePair(DbRoleData.COLUMN_PARENT_SECURITY_MEMBER_ID, NullKey.KEY));
    if (handle == null) {
      return null;
    }
    return factory.getClientObject(handle);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public List<IRole> all() {
    return new Secure(securityContext) {}
        .exec(() -> executeAndGet(this::all));
  }

  public List<IRole> all(IPersistentTransaction transaction) {
    var handles = roles.readAll(transaction,
        DbRoleData.COLUMN_SECURITY_SYSTEM_ID.getName(), securitySystemId);
    return new PersistentClientObjectList<>(factory, handles);
  }

  @Override
  public List<IRole> active() {
    // Fetches the configured ids once, then keeps the roles from all() whose name is among them;
    // all() still applies its RoleReadAll check.
    var roleIds = getActiveRoleIds();
    return all().stream()
        .filter(role -> roleIds.contains(role.getName()))
        .collect(Collectors.toList());
  }

  private Set<String> getActiveRoleIds() {
    var roleConfig = DiCore.getGlobalInjector().getInstance(IRoleConfigurationDelegator.class);
    return roleConfig.getRoleIdsConfiguredIn(securityContext);
  }

  @Override
  public int count() {
    // Counts through all() inside Sudo.get rather than inside a Secure block.
    return Sudo.get(() -> all().size());
  }

  public void ensureTopLevelRoleExistsAndHasAllDefaultPermissions(IPersistentTransaction transaction) {
    // Only the existence of a role named Everybody is checked; an existing one is left unchanged
    // and nothing here grants permissions.
    Role topLevelRole = find(transaction, "Everybody");
    if (topLevelRole == null) {
      createTopLevelRole(transaction);
    }
  }

  private void createTopLevelRole(IPersistentTransaction transaction) {
    // Created as static and with topLevel true, so validateRoleName accepts the name and
    // parentRoleId stores no parent.
    NewRole newRole = NewRole.create("Everybody")
        .description(TOP_LEVEL_ROLE_DESCRIPTION)
        .staticRole()
        .toNewRole();
    create(transaction, newRole, true);
  }

  /**
   * Holds one creation request; create() runs both validations before any write, so a rejected
   * request leaves no security member or role data behind.
   */
  private final class Creator {

    private final IPersistentTransaction transaction;
    private final NewRole role;
    private final boolean topLevel;

    public Creator(IPersistentTransaction transaction, NewRole role, boolean topLevel) {
      this.transaction = transaction;
      this.role = role;
      this.topLevel = topLevel;
    }

    public Role create() {
      validateRoleName();
      validateParentRole();
      // The security member is created before the role data because RoleData stores its id.
      String securityMemberId = securityManager.securityMembers().createForRole(
          transaction, securitySystemId, role.name(), role.displayName());

      // The next key from the persistency service becomes the new role's numeric id.
      Long nextId = securityManager.getRolePersistencyService().getNextKey(transaction);
      RoleData newRoleData = new RoleData(securityMemberId, parentRoleId(), nextId, role.name(),
          role.displayName(), role.description(), securitySystemId, role.isDynamic());

      IPersistentObjectHandle<RoleData> handle = roles.create(transaction, newRoleData);
      Role newRole = factory.getClientObject(handle);
      // The external name is set on the created Role after storage rather than passed into
      // RoleData.
      if (role.externalName() != null) {
        newRole.setExternalName(role.externalName());
      }
      return newRole;
    }

    /**
     * Picks the parent member id: none for the top-level role, else the given parent's id, else
     * the existing top-level role's id; that last case needs a top-level role to exist, or
     * topLevel returns null and the call throws a NullPointerException.
     */
    private String parentRoleId() {
      if (topLevel) {
        return null;
      }
      IRole parentRole = role.parentRole();
      if (parentRole != null) {
        return parentRole.getSecurityMemberId();
      }
      return topLevel(transaction).getSecurityMemberId();
    }

    /**
     * A missing parent passes here, and parentRoleId then falls back to the top-level role.
     */
    private void validateParentRole() {
      IRole parentRole = role.parentRole();
      if (parentRole == null) {
        return;
      }
      var parentRoleContext = parentRole.getSecurityContext();
      if (parentRoleContext.equals(securityContext)) {
        return;
      }
      throw new IllegalArgumentException("Parent role '" + parentRole.getName() + "' "
          + "must be in same security context as new role "
          + "but is in '" + parentRoleContext.getName() + "' "
          + "instead of '" + securityContext.getName() + "'");
    }

    private void validateRoleName() {
      // Reserved names are refused for ordinary roles only; the top-level creation bypasses this
      // check.
      if (!topLevel && ReservedRoleNames.isReserved(role.name())) {
        var msg = "The provided role name '" + role.name() + "' is reserved";
        throw new IllegalArgumentException(msg);
      }
    }
  }

  public void deleteAll() {
    // Sorts deepest roles first so each role is deleted after those below it; for a root at level
    // 0, a child at 1 and a grandchild at 2 the order is grandchild, child, root.
    var deep = all().stream()
        .map(role -> new RoleHierarchyLevel(role))
        .sorted(Comparator.comparing(RoleHierarchyLevel::level).reversed())
        .toList();
    for (RoleHierarchyLevel role : deep) {
      // Deletes by name through the public method, so each role passes the RoleDelete check and
      // gets its own transaction; the top-level role is deleted as well.
      delete(role.role().getName());
    }
  }

  /**
   * Runs the callback in this context's transaction and returns its result; the private lookups
   * get their IPersistentTransaction from it.
   */
  private <T> T executeAndGet(ITransactionExecutable<T> transactionExecutable) {
    return securityContext.transaction().executeAndGet(transactionExecutable);
  }

  private void execute(ITransactionExecutableWithoutResult transactionExecutable) {
    securityContext.transaction().execute(transactionExecutable);
  }
}
