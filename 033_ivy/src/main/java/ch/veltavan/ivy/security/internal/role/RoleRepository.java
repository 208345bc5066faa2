/*
 * Manages the roles of one security context: creating, deleting, looking up and listing role
 * records through the role persistency service, and turning each stored handle into a Role client
 * object via the factory. Each public operation wraps its work in a Secure execution and then in a
 * transaction opened from the security context. The overloads taking an IPersistentTransaction do
 * the same work inside a transaction the caller already holds. Name, member id, top-level and list
 * queries are filtered by this context's security system id. Each non-top-level role is stored
 * under a parent, by default the top-level role, which
 * ensureTopLevelRoleExistsAndHasAllDefaultPermissions creates as "Everybody" when it is absent.
 */
package ch.veltavan.ivy.security.internal.role;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.db.NullKey;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleConfigurationDelegator;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;
import ch.veltavan.ivy.security.internal.securitymember.NewSecurityMember;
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
  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  /**
   * Id of the owning security context, used as a filter column so queries only match roles of this
   * security system.
   */
  private final long securitySystemId;
  /**
   * Turns persisted role handles into Role client objects; every lookup and list result goes
   * through it.
   */
  private final IPersistentClientObjectProvider<RoleData, Role> factory;
  private final IClassPersistencyService<RoleData> roles;

  public RoleRepository(SecurityContext securityContext) {
    this.securityContext = securityContext;
    this.securityManager = securityContext.getSecurityManager();
    this.securitySystemId = securityContext.getId();
    this.factory = Role.factory(securityManager);
    this.roles = securityManager.getRolePersistencyService();
  }

  @Override
  public Role create(String name) {
    // Builds a NewRole carrying only the name and delegates to the permission-checked overload, so
    // both overloads demand the same permission.
    return create(NewRole.create(name).toNewRole());
  }

  @PermissionCheck("SESSION OWNS RoleCreate PERMISSION OR OWNS RoleCreate@SYSTEM PERMISSION")
  @Override
  public Role create(NewRole role) {
    // The work runs in a new transaction from the security context; topLevel is false, so the name
    // is checked against reserved names and the role gets a parent.
    return new Secure(securityContext) {}.exec(() -> executeAndGet(tx -> create(tx, role, false)));
  }

  /**
   * Entry point for callers already inside a transaction; passing topLevel true skips the
   * reserved-name check and stores a null parent.
   */
  Role create(IPersistentTransaction tx, NewRole role, boolean topLevel) {
    return new Creator(tx, role, topLevel).create();
  }

  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  @Override
  public void delete(String roleName) {
    new Secure(securityContext) {}.exec(() -> execute((tx) -> delete(tx, roleName)));
  }

  /**
   * Deletes a role.
   *
   * <p>
   * Does nothing if the role does not exists.
   */
  public void delete(IPersistentTransaction tx, String roleName) {
    var role = find(tx, roleName);
    if (role == null) {
      return;
    }
    // The lookup is scoped to this security system, so a same-named role of another context is
    // never deleted here.
    delete(tx, role);
  }

  void delete(IPersistentTransaction tx, Role role) {
    // The role row is deleted first and its security member is then only disabled, not removed.
    roles.delete(tx, role.getData(tx));
    role.getSecurityMember().setEnabled(false);
  }

  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole find(long roleId) {
    return new Secure(securityContext) {}.exec(() -> executeAndGet(tx -> find(tx, roleId)));
  }

  private IRole find(IPersistentTransaction tx, long roleId) {
    // This read filters by role id alone, not by security system, so the context check below turns
    // a role of another context into null, as if it did not exist.
    var roleHandle = roles.read(tx, new FieldValuePair(DbRoleData.COLUMN_ROLE_ID, roleId));
    if (roleHandle == null) {
      return null;
    }
    var role = factory.getClientObject(roleHandle);
    if (!securityContext.equals(role.getSecurityContext())) {
      return null;
    }
    return role;
  }

  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  @Override
  public IRole findById(String securityMemberId) {
    return new Secure(securityContext) {}
            .exec(() -> executeAndGet(tx -> findInternalRoleById(tx, securityMemberId)));
  }

  /**
   * Returns null when no role of this security system has the given security member id.
   */
  public IRole findInternalRoleById(IPersistentTransaction tx, String securityMemberId) {
    var roleHandle =
            roles.read(
                    tx,
                    new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId),
                    new FieldValuePair(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId)
            );

    if (roleHandle == null) {
      return null;
    }

    return factory.getClientObject(roleHandle);
  }


  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  @Override
  public IRole find(String roleName) {
    return new Secure(securityContext) {}.exec(() -> executeAndGet(tx -> find(tx, roleName)));
  }

  private Role find(IPersistentTransaction tx, String roleName) {
    var roleHandle =
            roles.read(
                    tx,
                    new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId),
                    new FieldValuePair(DbRoleData.COLUMN_NAME, roleName)
            );

    if (roleHandle == null) {
      return null;
    }

    return factory.getClientObject(roleHandle);
  }

  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  @Override
  public IRole topLevel() {
    return new Secure(securityContext) {}.exec(() -> executeAndGet(this::topLevel));
  }

  public IRole topLevel(IPersistentTransaction tx) {
    // The top-level role is recognised as the role of this security system whose parent member id
    // is stored as null, matching the null that parentRoleId gives to top-level roles.
    var topLevelRoleHandle = roles.read(
            tx,
            new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId),
            new FieldValuePair(DbRoleData.COLUMN_PARENT_SECURITY_MEMBER_ID, NullKey.KEY)
    );
    if (topLevelRoleHandle == null) {
      return null;
    }

    return factory.getClientObject(topLevelRoleHandle);

  }


  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  @Override
  public List<IRole> all() {
    return new Secure(securityContext) {}.exec(() -> executeAndGet(this::all));
  }
  public List<IRole> all(IPersistentTransaction tx) {
    var roleHandles = roles.readAll(
            tx,
            null,
            new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId)
    );
    // Each element of the returned list is a client object built by the factory from the matching
    // handle.
    return new PersistentClientObjectList<>(factory, roleHandles);
  }

  @Override
  public List<IRole> active() {
    // Keeps only the roles from the permission-checked all() whose name appears in the set the
    // role configuration delegator reports for this context.
    var roleIds = getActiveRoleIds();
    return all().stream().filter(role -> roleIds.contains(role.getName())).collect(Collectors.toList());
  }

  private Set<String> getActiveRoleIds() {
    // The delegator is fetched from the global injector on every call.
    IRoleConfigurationDelegator roleConfig = DiCore.getGlobalInjector().getInstance(IRoleConfigurationDelegator.class);
    return roleConfig.getRoleIdsConfiguredIn(securityContext);
  }

  @Override
  public int count() {
    // Wraps the permission-checked all() in Sudo.get and returns the size of its list.
    return Sudo.get(() -> this.all().size());
  }

  /**
   * Only checks whether a role named "Everybody" exists in this security system and creates it if
   * not; an existing role is left unchanged.
   */
  public void ensureTopLevelRoleExistsAndHasAllDefaultPermissions(IPersistentTransaction tx) {
    var topLevelRole = find(tx, "Everybody");
    if (topLevelRole == null) {
      createTopLevelRole(tx);
    }
  }

  private void createTopLevelRole(IPersistentTransaction tx) {
    var newRole = NewRole.create("Everybody")
            .description(TOP_LEVEL_ROLE_DESCRIPTION)
            .staticRole()
            .toNewRole();
    // topLevel true bypasses the reserved-name check and gives the role no parent.
    create(tx, newRole, true);
  }

  private <T> T executeAndGet(ITransactionExecutable<T> transactionExecutable) {
    return securityContext.tx().executeAndGet(transactionExecutable);
  }

  private void execute(ITransactionExecutableWithoutResult transactionExecutable) {
    securityContext.tx().execute(transactionExecutable);
  }

  /**
   * Holds one creation request with its transaction; create validates first, then writes the
   * security member and then the role row that refers to it.
   */
  private final class Creator {
    private final IPersistentTransaction tx;
    private final NewRole role;
    private final boolean topLevel;

    public Creator(IPersistentTransaction tx, NewRole role, boolean topLevel) {
      this.tx = tx;
      this.role = role;
      this.topLevel = topLevel;
    }

    public Role create() {
      // Both checks run before anything is persisted, so a reserved or duplicate name or a parent
      // from another context leaves no partial records.
      validateRoleName();
      validateParentRole();

      var newSecurityMember = NewSecurityMember.role()
              .securitySystemId(securitySystemId)
              .name(role.name())
              .displayName(role.displayName())
              .enabled()
              .toNewSecurityMember();

      // The security member must exist first because its id is stored in the role data; nextId is
      // a fresh key from the role persistency service for the role itself.
      var securityMemberId = securityManager.securityMembers().create(tx, newSecurityMember);
      var nextId = securityManager.getRolePersistencyService().getNextKey(tx);
      var newRoleData = new RoleData(
              securityMemberId,
              parentRoleId(),
              nextId,
              role.name(),
              role.displayName(),
              role.description(),
              securitySystemId,
              role.isDynamic()
      );

      var handle = roles.create(tx, newRoleData);
      var newRole = factory.getClientObject(handle);
      // The external name is not part of RoleData and is applied to the new client object after
      // the row is created.
      if (role.externalName() != null) {
        newRole.setExternalName(role.externalName());
      }

      return newRole;
    }

    private String parentRoleId() {
      if (topLevel) {
        return null;
      }

      var parentRole = role.parentRole();
      if (parentRole != null) {
        return parentRole.getSecurityMemberId();
      }

      // Without an explicit parent the role is placed under this context's top-level role, so that
      // role must already exist.
      return topLevel(tx).getSecurityMemberId();
    }

    private void validateParentRole() {
      var parentRole = role.parentRole();
      if (parentRole == null) {
        return;
      }

      var parentRoleContext = parentRole.getSecurityContext();
      if (parentRoleContext.equals(securityContext)) {
        return;
      }

      throw new IllegalArgumentException("Parent role '"
              + parentRole.getName() + "' must be in same security context as new role but is in '"
              + parentRoleContext.getName()
              + "' instead of '" + securityContext.getName() + "'");
    }

    private void validateRoleName() {
      // The reserved-name check applies only to non-top-level roles, while the duplicate-name
      // check, scoped to this security system, applies to both.
      if (!topLevel && ReservedRoleNames.isReserved(role.name())) {
        throw new IllegalArgumentException("The provided role name '" + role.name() + "' is reserved");
      }
      if (find(tx, role.name()) != null) {
        throw new RuntimeException("Role with name '" + role.name() + "' already exists");
      }
    }
  }

  /**
   * Deletes every role deepest first so children go before their parents: depth counts getParent
   * steps to the root, so Everybody 0, A 1 and A1 2 are deleted as A1, A, Everybody, each through
   * the permission-checked delete in its own transaction.
   */
  public void deleteAll() {
    record RoleHierarchyLevel(IRole role) {
      private int level() {
        int deep = 0;
        var r = role;
        while (r.getParent() != null) {
          deep++;
          r = r.getParent();
        }
        return deep;
      }
    };

    var deep = all().stream()
            .map(RoleHierarchyLevel::new)
            .sorted(Comparator.comparing(RoleHierarchyLevel::level).reversed())
            .toList();
    for (var role : deep) {
      delete(role.role().getName());
    }
  }

}
