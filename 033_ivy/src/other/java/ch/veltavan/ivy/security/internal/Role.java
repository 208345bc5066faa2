/*
 * Wraps one persisted role record and exposes it as a role: its name and display texts, its place
 * in a parent/child tree, its role-to-role memberships, its users and its free-form properties.
 * Tree links are stored as a parent security member id on the role data. Memberships are relations
 * in the role persistence service, and properties live in a separate property persistence service
 * keyed by the role's security member id. The external name is kept as an entry in a name-keyed
 * map in the security system config. Most public accessors run their body through an anonymous
 * Secure subclass and carry a matching @PermissionCheck expression; lookups that must work without
 * permission use Sudo. Two roles are equal when their security member ids are equal, and the
 * static helpers walk the role graph breadth-first.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.deprecation.restricted.DeprecationLogger;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.data.RolePropertyData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;
import ch.veltavan.ivy.security.internal.db.DbRolePropertyData;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.role.NewRole;
import ch.veltavan.ivy.security.user.IRoleUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Role extends PersistentClientObject<RoleData> implements IRole, IAuthorisable
{
  /**
   * Resolved once and passed as the lookup column when a property is read by this role's security
   * member id plus its property name.
   */
  private static final String COLUMN_PROPERTY_NAME = DbRolePropertyData.COLUMN_PROPERTY_NAME.getName();
  /**
   * Key of the config map that maps role names to external security names.
   */
  private static final String CONFIG_PROPERTY_NAME = "Roles";

  /**
   * Child-role finder built from this class's own factory and scoped to this role's security
   * member id.
   */
  private final PersistentClientObjectChildren<RoleData, IRole, Role> rolePersistentChildren;
  private final SecurityManager securityManager;
  private final IClassPersistencyService<RolePropertyData> propertyPersistencyService;
  /**
   * Role id copied from the data at construction, so getId never reads the data again.
   */
  private final long roleid;

  /**
   * @param securityManager the security manager
   */
  public static IPersistentClientObjectProvider<RoleData, Role> factory(SecurityManager securityManager)
  {
    // Each handle passed to the returned provider yields a new Role bound to the same security
    // manager. The constructor, getParent and the membership readers all build roles through it.
    return handle -> new Role(securityManager, handle);
  }

  /**
   * @param securityManager the security manager
   * @param handle persistent handle
   */
  private Role(SecurityManager securityManager, IPersistentObjectHandle<RoleData> handle)
  {
    // Must come first because the following lines call getClassPersistencyService and
    // getSecurityMemberId, which read the handle set up here.
    super(securityManager.getPersistencyService(), RoleData.class, handle);

    rolePersistentChildren =
            new PersistentClientObjectChildren<RoleData, IRole, Role>(
                    factory(securityManager),
                    getClassPersistencyService(),
                    getSecurityMemberId());

    this.securityManager = securityManager;
    this.propertyPersistencyService = securityManager.getRolePropertyPersistencyService();
    this.roleid = getData().getRoleId();
  }

  public IInternalSecurityMember getSecurityMember()
  {
    // Throws IllegalStateException when no internal security member has this role's security
    // member id; isEnabled, enable, disable, setName and setDisplayNameTemplate all depend on this
    // lookup.
    return securityManager
            .securityMembers()
            .findInternalById(getSecurityMemberId())
            .orElseThrow(() -> new IllegalStateException("Could not find security member for role " + getName()));
  }

  @Override
  public String getSecurityMemberId()
  {
    return getData().getSecurityMemberId();
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadName PERMISSION OR OWNS RoleReadName@SYSTEM PERMISSION")
  public String getName()
  {
    return new Secure(this) {} .exec(() -> getData().getName());
  }

  @Override
  public void setName(final String name)
  {
    // A null parent marks the top-level role, whose name is fixed.
    if (getParent() == null)
    {
      throw new IllegalStateException("Name of the top level role can not be changed");
    }

    // Runs in one transaction, so the role data rename and the security member rename are applied
    // together.
    transaction().execute(tx -> {
      executeDataManipulator(tx, (t, roleData) -> roleData.setName(name));
      getSecurityMember().setName(name);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadDisplayDescriptionTemplate PERMISSION OR OWNS RoleReadDisplayDescriptionTemplate@SYSTEM PERMISSION")
  public String getDisplayDescriptionTemplate()
  {
    return new Secure(this) {} .exec(() -> getData().getDisplayDescriptionTemplate());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleSetDisplayDescription PERMISSION OR OWNS RoleSetDisplayDescription@SYSTEM PERMISSION")
  public void setDisplayDescriptionTemplate(final String displayDescriptionTemplate)
  {
    new Secure(this) {} .exec(() -> executeDataManipulator(
            (transaction, roleData) -> roleData.setDisplayDescriptionTemplate(displayDescriptionTemplate)));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
  public IRole getParent()
  {
    // Reads the role whose security member id equals this role's parent security member id. If no
    // row matches, the result is null, and callers treat that as the top-level role.
    return new Secure(this) {} .exec(() -> transaction().executeAndGet(transaction ->
    {
      IPersistentObjectHandle<RoleData> handle =
              getClassPersistencyService().read(transaction,
                      new FieldValuePair(DbRoleData.COLUMN_SECURITY_MEMBER_ID, getData().getParentSecurityMemberId()));
      if (handle != null)
      {
        return factory(securityManager).getClientObject(handle);
      }
      return null;
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
  public List<IRole> getChildRoles()
  {
    return new Secure(this) {} .exec(() -> rolePersistentChildren.find().all());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleCreate PERMISSION OR OWNS RoleCreate@SYSTEM PERMISSION")
  public IRole createChildRole(final String roleName, final String displayNameTemplate,
          final String displayDescriptionTemplate, final boolean isDynamic)
  {
    // Delegates to the five-argument overload with no external security name.
    return new Secure(this) {} .exec(
            () -> createChildRole(roleName, displayNameTemplate, displayDescriptionTemplate, null, isDynamic));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  public void deleteAllChildRoles()
  {
    new Secure(this) {} .exec(() -> transaction().execute(transaction -> {
      // Children are found and deleted inside the same transaction, and each one goes through
      // IRole.delete, so the repository handles every child.
      rolePersistentChildren.find(transaction).all().forEach(IRole::delete);
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  public void delete()
  {
    // Removal is delegated to the RoleRepository reached through this role's security context.
    new Secure(this) {} .exec(() -> transaction().execute(transaction ->
    {
      ((RoleRepository) getSecurityContext().roles()).delete(transaction, this);
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
  public IRole findChildRole(final String roleName)
  {
    // Filters this role's children on the name column.
    return new Secure(this) {} .exec(() -> rolePersistentChildren.find().withFilter(DbRoleData.COLUMN_NAME, roleName).any());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleCreate PERMISSION OR OWNS RoleCreate@SYSTEM PERMISSION")
  public IRole createChildRole(final String roleName, final String displayNameTemplate,
          final String displayDescriptionTemplate, final String externalSecurityName, final boolean isDynamic)
  {
    return new Secure(this) {} .exec(() -> transaction().executeAndGet(transaction -> {
      // Builds the role description with this role as parent. A role is created dynamic unless
      // isDynamic is false, in which case staticRole() is applied.
      NewRole.Builder builder = NewRole.create(roleName)
          .displayName(displayNameTemplate)
          .description(displayDescriptionTemplate)
          .externalName(externalSecurityName)
          .parentRole(this);
      if (!isDynamic) {
        builder.staticRole();
      }
      return (Role) ((RoleRepository) getSecurityContext().roles())
          .create(transaction, builder.toNewRole(), false);
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleSetExternalSecurityName PERMISSION OR OWNS RoleSetExternalSecurityName@SYSTEM PERMISSION")
  public void setExternalName(final String externalSecurityName)
  {
    new Secure(this) {} .exec(() -> setExternalNameInConfig(externalSecurityName));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadExternalSecurityName PERMISSION OR OWNS RoleReadExternalSecurityName@SYSTEM PERMISSION")
  public String getExternalName()
  {
    // Looks up this role's name in the config map. A role with no entry gets null, and a map of
    // {Sales=SalesGroup} gives "SalesGroup" for the role named Sales.
    return new Secure(this) {} .exec(() -> securitySystemConfig().getMap(CONFIG_PROPERTY_NAME).get(getName()));
  }

  /**
   * Edits a copy of the config map and writes the whole map back. A null name removes this role's
   * entry, and if there is no entry it returns without writing the config. Example: map
   * {Sales=SalesGroup}; setting null for Sales stores {}, while setting "Crm" stores {Sales=Crm}.
   */
  private void setExternalNameInConfig(String externalSecurityName)
  {
    SecuritySystemConfig config = securitySystemConfig();
    Map<String, String> map = config.getMap(CONFIG_PROPERTY_NAME);
    HashMap<String, String> newMap = new HashMap<>(map);
    if (externalSecurityName == null) {
      if (!newMap.containsKey(getName())) {
        return;
      }
      newMap.remove(getName());
    } else {
      newMap.put(getName(), externalSecurityName);
    }
    config.setMap(CONFIG_PROPERTY_NAME, newMap);
  }

  private SecuritySystemConfig securitySystemConfig()
  {
    // Cast to the concrete context because config() is reached only through it.
    SecurityContext securityContext = (SecurityContext) getSecurityContext();
    return securityContext.config();
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public List<IUser> getAllUsers()
  {
    // Logs the deprecation on every call, before the permission-checked body runs.
    DeprecationLogger.deprecatedMethod(IRole.class, "getAllUsers()").insteadUseMethod("users().allPaged())");
    return new Secure(this) {} .exec(() -> {
      // A HashSet collapses users who are reached through several roles, so each user appears
      // once, in no particular order.
      HashSet<IUser> allUsers = new HashSet<IUser>();
      allUsers.addAll(getUsers());
      // Adds the directly assigned users of every role returned by RoleResolver.containing() for
      // this role.
      Set<IRole> containingRoles = new RoleResolver(this).containing();
      for (IRole role : containingRoles)
      {
        allUsers.addAll(role.getUsers());
      }
      return new ArrayList<IUser>(allUsers);
    });
  }

  @Override
  public IRoleUsers users()
  {
    // Returns a new RoleUsers view for each call, with no Secure wrapper at this level.
    return new RoleUsers(this);
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public List<IUser> getUsers()
  {
    DeprecationLogger.deprecatedMethod(IRole.class, "getUsers()").insteadUseMethod("users().assignedPaged())");
    return new Secure(this) {} .exec(() -> transaction().executeAndGet(transaction ->
    {
      IClassPersistencyService<UserData> userPersistencyService
              = securityManager.getUserPersistencyService();
      // Reads users linked to this role's security member id through the USERROLE relation.
      List<IPersistentObjectHandle<UserData>> users =
              userPersistencyService.readRelated(transaction,
                      UserData.USERROLE,
                      getSecurityMemberId());

      return new PersistentClientObjectList<>(User.factory(securityManager), users);
    }));
  }

  @Override
  public boolean isRole(final IRole role)
  {
    // Runs under Sudo so the graph walk needs no navigation permission. The role itself counts
    // first, and then any role reached through getAllRoles counts. Example: with Root above Sales,
    // Sales.isRole(Root) is true because Root is Sales' parent.
    return Sudo.get(() -> {
      if (this.equals(role))
      {
        return true;
      }
      return getAllRoles().contains(role);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleMove PERMISSION OR OWNS RoleMove@SYSTEM PERMISSION")
  public void move(final IRole newParent)
  {
    // Argument checks run before the permission check in the Secure call. The order is null, self,
    // top-level, then cycle.
    if (newParent == null)
    {
      throw new IllegalArgumentException(
              "Can not set null and define this role as new top level role");
    }
    if (equals(newParent))
    {
      throw new IllegalArgumentException(
              "Can not set this role itself as parent role and define this role as new top level role");
    }
    if (getParent() == null)
    {
      throw new IllegalArgumentException(
              "Can not change parent of top level role");
    }
    // Walks newParent's ancestors looking for this role. Example: in Root > A > B, A.move(B) finds
    // A as B's parent and is rejected.
    if (hasRoleAsParent(this, newParent))
    {
      throw new IllegalArgumentException(
              "Can not make circular hole hierarchy");
    }
    new Secure(this) {} .exec(() -> executeDataManipulator(
            (transaction, roleData) -> roleData.setParentSecurityMemberId(newParent.getSecurityMemberId())));
  }

  /**
   * Recurses up through getParent until the top-level role, whose parent is null, ends the walk
   * with false. The recursion depth equals the depth of the tree above the role.
   */
  private boolean hasRoleAsParent(final IRole toCheck, final IRole role)
  {
    IRole parent = role.getParent();
    if (parent == null)
    {
      return false;

    }

    if (parent.equals(toCheck))
    {
      return true;
    }

    return hasRoleAsParent(toCheck, parent);

  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadDisplayName PERMISSION OR OWNS RoleReadDisplayName@SYSTEM PERMISSION")
  public String getDisplayName()
  {
    return new Secure(this) {} .exec(() -> {
      String displayName = getData().getDisplayNameTemplate();
      // A null, empty or whitespace-only template falls back to the role name.
      return StringUtils.isBlank(displayName) ? getName() : displayName;
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleSetDisplayName PERMISSION OR OWNS RoleSetDisplayName@SYSTEM PERMISSION")
  public void setDisplayNameTemplate(final String displayNameTemplate)
  {
    // A blank template is replaced by the role's stored name, both on the security member and in
    // the stored template, so the stored template is never blank after this call. Example: "  " on
    // role Sales stores "Sales". The manipulator returns the RoleData produced by
    // setDisplayNameTemplate.
    new Secure(this) {} .exec(() -> executeDataManipulator((transaction, roleData) -> {
      IInternalSecurityMember securityMember = getSecurityMember();
      String secMemberDisplayName = displayNameTemplate;
      if (StringUtils.isBlank(displayNameTemplate))
      {
        secMemberDisplayName = roleData.getName();
      }
      securityMember.setDisplayName(secMemberDisplayName);
      return roleData.setDisplayNameTemplate(secMemberDisplayName);
    }));
  }

  @Override
  public long getId()
  {
    return roleid;
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    // Narrows the long id to int through the compatibility convertor.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public boolean isMember(IUserToken userToken, boolean useSessionRoles)
  {
    // A null token is never a member. Otherwise the token decides, and useSessionRoles is passed
    // through unchanged.
    if ((userToken != null)
            && (userToken.hasRole(this, useSessionRoles)))
    {
      return true;
    }
    return false;
  }

  @Override
  public String getMemberName()
  {
    return getName();
  }

  @Override
  public boolean isUser()
  {
    return false;
  }

  /**
   * True when any role in the collection is, or inherits, the given role. An empty collection
   * gives false.
   */
  public static boolean isRoleOf(IRole role, final Collection<IRole> roles)
  {
    for (IRole myRole : roles)
    {
      if (myRole.isRole(role))
      {
        return true;
      }
    }
    return false;
  }

  public static void addAllRoles(Set<IRole> allRoles, IRole role)
  {
    addAllRoles(allRoles, Arrays.asList(role));
  }

  public static void addAllRoles(Set<IRole> allRoles, Collection<IRole> roles)
  {
    // Breadth-first queue over getRoles, which gives a role's parent and the roles it is a member
    // of. Set.add returns false for a role already seen, so each role is expanded once and cycles
    // in the membership graph still end. Example: A under Root gives [A], then Root is added, then
    // Root's own roles.
    LinkedList<IRole> rolesToTraverse = new LinkedList<>(roles);
    while (!rolesToTraverse.isEmpty())
    {
      IRole nextRole = rolesToTraverse.poll();
      if (allRoles.add(nextRole))
      {
        rolesToTraverse.addAll(nextRole.getRoles());
      }
    }
  }

  public static Set<IRole> getAllRoles(Collection<IRole> roles)
  {
    // A LinkedHashSet keeps discovery order, so nearer roles come before more distant ones.
    Set<IRole> allRoles = new LinkedHashSet<>();
    addAllRoles(allRoles, roles);
    return allRoles;
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadDisplayDescription PERMISSION OR OWNS RoleReadDisplayDescription@SYSTEM PERMISSION")
  public String getDisplayDescription()
  {
    return new Secure(this) {} .exec(() -> {
      return getData().getDisplayDescriptionTemplate();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadDisplayNameTemplate PERMISSION OR OWNS RoleReadDisplayNameTemplate@SYSTEM PERMISSION")
  public String getDisplayNameTemplate()
  {
    return new Secure(this) {} .exec(() -> getData().getDisplayNameTemplate());
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    // Resolved under Sudo from the data's security system id, so the caller needs no permission.
    return Sudo.get(() -> securityManager.securityContexts().get(getData().getSecuritySystemId()));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    // The transaction is not used, and the result is the same as the no-argument form.
    return getSecurityContext();
  }

  @Override
  @PermissionCheck("SESSION OWNS RolePropertyWrite PERMISSION OR OWNS RolePropertyWrite@SYSTEM PERMISSION")
  public void setProperty(String name, String value)
  {
    new Secure(this) {} .exec(() -> transaction().execute(transaction -> {
      // Upsert keyed by security member id plus property name. An existing row gets the new value
      // written back, and otherwise a row is created with the next key from the property service.
      IPersistentObjectHandle<RolePropertyData> handle = this.propertyPersistencyService
              .read(transaction, getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
      RolePropertyData data;
      if (handle != null)
      {
        data = handle.getObject(transaction);
        // The object returned by setPropertyValue is the one written, not the one read.
        data = data.setPropertyValue(value);
        this.propertyPersistencyService.write(transaction, data);
      }
      else
      {
        data =
                new RolePropertyData(this.propertyPersistencyService.getNextKey(transaction), getSecurityMemberId(),
                        name, value);
        this.propertyPersistencyService.create(transaction, data);
      }
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RolePropertyRead PERMISSION OR OWNS RolePropertyRead@SYSTEM PERMISSION")
  public String getProperty(String name)
  {
    return new Secure(this) {} .exec(() -> transaction().executeAndGet(transaction -> {
      IPersistentObjectHandle<RolePropertyData> handle = this.propertyPersistencyService
              .read(transaction, getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
      if (handle != null)
      {
        // A name with no stored row gives null.
        return handle.getObject(transaction).getPropertyValue();
      }
      return null;
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RolePropertyWrite PERMISSION OR OWNS RolePropertyWrite@SYSTEM PERMISSION")
  public String removeProperty(String name)
  {
    return new Secure(this) {} .exec(() -> transaction().executeAndGet(transaction -> {
      // Returns the value held before deletion, or null when the property did not exist.
      String value = null;
      IPersistentObjectHandle<RolePropertyData> handle = this.propertyPersistencyService
              .read(transaction, getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
      if (handle != null)
      {
        value = handle.getObject(transaction).getPropertyValue();
        this.propertyPersistencyService.delete(transaction, handle.getObject(transaction));
      }
      return value;
    }));
  }

  @Override
  @PermissionCheck("SESSION OWNS RolePropertyRead PERMISSION OR OWNS RolePropertyRead@SYSTEM PERMISSION")
  public List<String> getAllPropertyNames()
  {
    return new Secure(this) {} .exec(() -> transaction().executeAndGet(transaction -> {
      ArrayList<String> propertyNames = new ArrayList<>();
      // Reads every property row of this role and keeps only the names, in the order the service
      // returns them.
      List<IPersistentObjectHandle<RolePropertyData>> properties = this.propertyPersistencyService
              .readAll(transaction, getSecurityMemberId());
      for (IPersistentObjectHandle<RolePropertyData> property : properties)
      {
        propertyNames.add(property.getObject(transaction).getPropertyName());
      }
      return propertyNames;
    }));
  }

  @Override
  public void addRoleMember(IRole role)
  {
    // Rejects a role made a member of itself, by security member id equality.
    if (role.equals(this))
    {
      throw new IllegalArgumentException("Role '" + this.getName() + "' can not have itself as a member");
    }
    // Stores a ROLEROLEMEMBER relation with this role's id first and the given role's id second.
    // getRoleMembers reads the reverse relation, and getRoleMemberOfs reads the forward one.
    transaction().execute(transaction -> getClassPersistencyService()
            .addRelated(transaction, RoleData.ROLEROLEMEMBER, this.getSecurityMemberId(), role.getSecurityMemberId()));
  }

  @Override
  public List<IRole> getRoleMembers()
  {
    return transaction().executeAndGet(transaction ->
    {
      List<IPersistentObjectHandle<RoleData>> memberRoles =
              getClassPersistencyService().readRelated(transaction, RoleData.ROLEROLEMEMBER_REVERSE,
                      getSecurityMemberId());

      return new PersistentClientObjectList<>(factory(securityManager), memberRoles);
    });
  }

  private List<IRole> getRoleMemberOfs()
  {
    return transaction().executeAndGet(transaction ->
    {
      List<IPersistentObjectHandle<RoleData>> memberRoles =
              getClassPersistencyService().readRelated(transaction, RoleData.ROLEROLEMEMBER,
                      getSecurityMemberId());

      return new PersistentClientObjectList<>(factory(securityManager), memberRoles);
    });
  }

  @Override
  public void removeRoleMember(IRole role)
  {
    transaction().execute(transaction -> getClassPersistencyService()
            .removeRelated(transaction, RoleData.ROLEROLEMEMBER, getSecurityMemberId(), role.getSecurityMemberId()));
  }

  @Override
  public List<IRole> getRoles()
  {
    // A LinkedHashSet puts the parent first and drops a role that is both parent and membership
    // target.
    LinkedHashSet<IRole> roles = new LinkedHashSet<>();
    IRole parent = getParent();
    if (parent != null)
    {
      roles.add(parent);
    }
    roles.addAll(getRoleMemberOfs());
    return new ArrayList<>(roles);
  }

  @Override
  public List<IRole> getAllRoles()
  {
    // Holds every role reachable from this one. This role is included only if the graph loops back
    // to it.
    return new ArrayList<>(getAllRoles(getRoles()));
  }

  @Override
  public boolean equals(Object obj)
  {
    // Compares against any IRole implementation by security member id. hashCode uses the same id,
    // so the two stay consistent in hash sets.
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof IRole)
    {
      return this.getSecurityMemberId().equals(IRole.class.cast(obj).getSecurityMemberId());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.getSecurityMemberId())
            .toHashCode();
  }

  @Override
  public boolean isDynamic()
  {
    // Read from the role data, not from the security member.
    return getData().getIsDynamic();
  }

  @Override
  public boolean isEnabled()
  {
    // Enabled state lives on the security member, so isEnabled, enable and disable fail with
    // IllegalStateException when it cannot be found.
    return getSecurityMember().isEnabled();
  }

  @Override
  public void enable()
  {
    getSecurityMember().setEnabled(true);
  }

  @Override
  public void disable()
  {
    getSecurityMember().setEnabled(false);
  }
  
  
}
