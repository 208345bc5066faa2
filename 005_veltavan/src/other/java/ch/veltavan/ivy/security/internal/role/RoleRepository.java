/*
 * Manages the roles of one security context by reading and writing RoleData rows through the role
 * persistence service, scoped by the context's security system id. Public methods without a
 * transaction argument run inside a Secure block, open a transaction from the context and then
 * delegate to overloads that take a transaction, which callers already inside a transaction can
 * use directly. Creation goes through the inner Creator, which validates the name and parent,
 * creates a security member first and then the role row that points at it. A non-top-level role
 * gets either its given parent or the top-level role, which has a null parent key and is created
 * on demand.
 */
package ch.veltavan.ivy.security.internal.role;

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
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.SecurityManager;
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

public final class RoleRepository implements IRoleRepository
{
  /**
   * Fixed description stored on the role built by createTopLevelRole.
   */
  private static final String TOP_LEVEL_ROLE_DESCRIPTION = "Top level role";

  private final SecurityContext securityContext;
  private final SecurityManager securityManager;
  /**
   * Security system id of the context; name, member-id, top-level and list lookups filter on it,
   * and new rows are stamped with it.
   */
  private final long securitySystemId;
  /**
   * Wraps persistence handles into Role client objects bound to the security manager.
   */
  private final IPersistentClientObjectProvider<RoleData, Role> factory;
  private final IClassPersistencyService<RoleData> roles;

  public RoleRepository(SecurityContext securityContext)
  {
    this.securityContext = securityContext;
    this.securityManager = securityContext.getSecurityManager();
    this.securitySystemId = securityContext.getId();
    this.factory = Role.factory(securityManager);
    this.roles = securityManager.getRolePersistencyService();
  }

  @Override
  public Role create(String name)
  {
    // Builds a NewRole from just the name and routes it through the overload that carries the
    // permission check.
    return create(NewRole.create(name).toNewRole());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleCreate PERMISSION OR OWNS RoleCreate@SYSTEM PERMISSION")
  public Role create(NewRole role)
  {
    // The anonymous Secure subclass runs the work for this security context and opens the
    // transaction inside it; topLevel is false, so reserved names are refused.
    return new Secure(securityContext)
    {
    }.exec(() -> executeAndGet(tx -> create(tx, role, false)));
  }

  /**
   * Package-visible entry that createTopLevelRole calls with topLevel true; each call builds a
   * fresh Creator, which carries the transaction and the request.
   */
  Role create(IPersistentTransaction tx, NewRole role, boolean topLevel)
  {
    return new Creator(tx, role, topLevel).create();
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  public void delete(String roleName)
  {
    new Secure(securityContext)
    {

    }.exec(() ->
    {
      execute(tx -> delete(tx, roleName));
    });
  }

  /**
   * A name that does not exist in this security system is a silent no-op.
   */
  public void delete(IPersistentTransaction tx, String roleName)
  {
    Role role = find(tx, roleName);
    if (role == null)
    {
      return;
    }
    delete(tx, role);
  }

  /**
   * The row is read and deleted first, and then the linked security member is disabled, not
   * deleted; disabling publishes a SecurityMemberDisableEvent.
   */
  void delete(IPersistentTransaction tx, Role role)
  {
    roles.delete(tx, role.getData(tx));
    role.getSecurityMember().setEnabled(false);
  }

  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole find(long roleId)
  {
    return new Secure(securityContext)
    {
    }.exec(() -> executeAndGet(tx -> find(tx, roleId)));
  }

  private IRole find(IPersistentTransaction tx, long roleId)
  {
    // The numeric role id column is not scoped to the security system, so the loaded role's
    // context is compared afterwards, and a role from another context comes back as null, as if
    // absent.
    IPersistentObjectHandle<RoleData> handle = roles.read(tx, DbRoleData.COLUMN_ROLE_ID.getName(), roleId);
    if (handle == null)
    {
      return null;
    }
    Role role = factory.getClientObject(handle);
    if (!securityContext.equals(role.getSecurityContext()))
    {
      return null;
    }
    return role;
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole findById(String securityMemberId)
  {
    return new Secure(securityContext)
    {
    }.exec(() -> executeAndGet(tx -> findInternalRoleById(tx, securityMemberId)));
  }

  public IRole findInternalRoleById(IPersistentTransaction tx, String securityMemberId)
  {
    // Unlike the numeric-id lookup, the security system id is part of the query here, so no
    // context check follows.
    IPersistentObjectHandle<RoleData> handle = roles.read(tx, //
            new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId), //
            new FieldValuePair(DbRoleData.COLUMN_SECURITY_MEMBER_ID, securityMemberId));
    if (handle == null)
    {
      return null;
    }
    return factory.getClientObject(handle);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole find(String roleName)
  {
    return new Secure(securityContext)
    {
    }.exec(() -> executeAndGet(tx -> find(tx, roleName)));
  }

  private Role find(IPersistentTransaction tx, String roleName)
  {
    // Name lookup is scoped to this security system, so equal names in different systems do not
    // collide; Creator relies on it to reject duplicates.
    IPersistentObjectHandle<RoleData> handle = roles.read(tx, //
            new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId), //
            new FieldValuePair(DbRoleData.COLUMN_NAME, roleName));
    if (handle == null)
    {
      return null;
    }

    return factory.getClientObject(handle);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public IRole topLevel()
  {
    return new Secure(securityContext)
    {
    }.exec(() -> executeAndGet(this::topLevel));
  }

  public IRole topLevel(IPersistentTransaction tx)
  {
    // The top-level role is the row in this system whose parent security member id is the NullKey
    // marker; the result is null until that role has been created.
    IPersistentObjectHandle<RoleData> handle = roles.read(tx, //
            new FieldValuePair(DbRoleData.COLUMN_SECURITY_SYSTEM_ID, securitySystemId), //
            new FieldValuePair(DbRoleData.COLUMN_PARENT_SECURITY_MEMBER_ID, NullKey.KEY));

    if (handle == null)
    {
      return null;
    }
    return factory.getClientObject(handle);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadAll PERMISSION OR OWNS RoleReadAll@SYSTEM PERMISSION")
  public List<IRole> all()
  {
    return new Secure(securityContext)
    {
    }.exec(() -> executeAndGet(this::all));
  }

  /**
   * No Secure wrapper here; the returned list turns handles into roles through the factory.
   */
  public List<IRole> all(IPersistentTransaction tx)
  {
    List<IPersistentObjectHandle<RoleData>> handles = roles.readAll(tx, //
            DbRoleData.COLUMN_SECURITY_SYSTEM_ID.getName(), securitySystemId);
    return new PersistentClientObjectList<>(factory, handles);
  }

  @Override
  public List<IRole> active()
  {
    // Configured ids are matched against role names, e.g. the set {"Manager"} keeps only the role
    // named "Manager"; all() still applies its permission check.
    Set<String> roleIds = getActiveRoleIds();
    return all().stream()
            .filter(role -> roleIds.contains(role.getName()))
            .collect(Collectors.toList());
  }

  private Set<String> getActiveRoleIds()
  {
    // The delegator is fetched from the global injector on each call instead of being held in a
    // field.
    var roleConfig = DiCore.getGlobalInjector().getInstance(IRoleConfigurationDelegator.class);
    return roleConfig.getRoleIdsConfiguredIn(securityContext);
  }

  @Override
  public int count()
  {
    // Runs all() under Sudo, so counting works even when the caller lacks RoleReadAll.
    return Sudo.get(() -> all().size());
  }

  public void ensureTopLevelRoleExistsAndHasAllDefaultPermissions(IPersistentTransaction tx)
  {
    // Looks up the top-level role by the fixed name "Everybody" and creates it only when it is
    // missing; no permissions are assigned here.
    Role topLevelRole = find(tx, "Everybody");
    if (topLevelRole == null)
    {
      createTopLevelRole(tx);
    }
  }

  private void createTopLevelRole(IPersistentTransaction tx)
  {
    // The top-level role is static and carries the fixed description; because create gets topLevel
    // true, it skips the reserved-name check and gets a null parent id.
    NewRole newRole = NewRole.create("Everybody")
            .description(TOP_LEVEL_ROLE_DESCRIPTION)
            .staticRole()
            .toNewRole();
    create(tx, newRole, true);
  }

  private <T> T executeAndGet(ITransactionExecutable<T> transactionExecutable)
  {
    // Runs the work in a transaction from the security context and returns its value; execute
    // below does the same without a result.
    return securityContext.tx().executeAndGet(transactionExecutable);
  }

  private void execute(ITransactionExecutableWithoutResult transactionExecutable)
  {
    securityContext.tx().execute(transactionExecutable);
  }

  /**
   * Bundles one creation request with its transaction, so the validation and parent-resolution
   * helpers share them.
   */
  private final class Creator
  {
    private final IPersistentTransaction tx;
    private final NewRole role;
    private final boolean topLevel;

    public Creator(IPersistentTransaction tx, NewRole role, boolean topLevel)
    {
      this.tx = tx;
      this.role = role;
      this.topLevel = topLevel;
    }

    public Role create()
    {
      // Both validations run before anything is written, so a rejected request creates no security
      // member.
      validateRoleName();
      validateParentRole();
      var newSecurityMember = NewSecurityMember.role().securitySystemId(securitySystemId).name(role.name())
              .displayName(role.displayName()).enabled().toNewSecurityMember();
      // The member is created first because the role row stores its id; it is enabled and carries
      // the role's name and display name.
      String securityMemberId = securityManager.securityMembers().create(tx, newSecurityMember);

      // The numeric role id comes from the key sequence of the role persistence service, separate
      // from the string security member id.
      Long nextId = securityManager.getRolePersistencyService().getNextKey(tx);
      RoleData newRoleData = new RoleData( //
              securityMemberId, //
              parentRoleId(), //
              nextId, //
              role.name(), //
              role.displayName(), //
              role.description(), //
              securitySystemId, //
              role.isDynamic());
      IPersistentObjectHandle<RoleData> handle = roles.create(tx, newRoleData);
      Role newRole = factory.getClientObject(handle);
      // The external name is set through the Role object after the row exists, and only when one
      // was given.
      if (role.externalName() != null)
      {
        newRole.setExternalName(role.externalName());
      }
      return newRole;
    }

    private String parentRoleId()
    {
      // Top-level gets null, an explicit parent supplies its security member id, and otherwise
      // this system's top-level role is used, which must already exist.
      if (topLevel)
      {
        return null;
      }
      IRole parentRole = role.parentRole();
      if (parentRole != null)
      {
        return parentRole.getSecurityMemberId();
      }
      IRole topLevelRole = topLevel(tx);
      return topLevelRole.getSecurityMemberId();
    }

    private void validateParentRole()
    {
      // Only a given parent is checked; a parent from context A is refused with
      // IllegalArgumentException when this repository serves context B.
      IRole parentRole = role.parentRole();
      if (parentRole == null)
      {
        return;
      }
      ISecurityContext parentRoleContext = parentRole.getSecurityContext();
      if (parentRoleContext.equals(securityContext))
      {
        return;
      }
      throw new IllegalArgumentException("Parent role '" + parentRole.getName() + "' must be in same security context as new role but is in '"
              + parentRoleContext.getName() + "' instead of '" + securityContext.getName() + "'");
    }

    private void validateRoleName()
    {
      // Reserved names are only refused for ordinary roles, so the top-level request skips this
      // check.
      if (!topLevel)
      {
        if (ReservedRoleNames.isReserved(role.name()))
        {
          throw new IllegalArgumentException("The provided role name '" + role.name() + "' is reserved");
        }
      }

      // The duplicate check uses the scoped name lookup in the same transaction; a duplicate
      // raises a plain RuntimeException.
      if (find(tx, role.name()) != null)
      {
        throw new RuntimeException("Role with name '" + role.name() + "' already exists");
      }
    }
  }

  /**
   * Deletes every role of this system, each through the permission-checked delete(String), so each
   * role gets its own Secure block and transaction.
   */
  public void deleteAll()
  {
    record RoleHierarchyLevel(IRole role)
    {
      private int level()
      {
        // Counts parent hops up to the root: the top-level role is 0, its child 1 and a grandchild
        // 2, so the sort below deletes 2, then 1, then 0.
        int deep = 0;
        IRole r = role;
        while (r.getParent() != null)
        {
          deep++;
          r = r.getParent();
        }
        return deep;
      }
    };

    // deepest roles first, so that sub roles are deleted before their parents
    var deep = all().stream()
            .map(RoleHierarchyLevel::new)
            .sorted(Comparator.comparing(RoleHierarchyLevel::level).reversed())
            .toList();

    for (var role : deep)
    {
      delete(role.role().getName());
    }
  }
}
