/*
 * Wraps one persisted RoleData record as a role in a tree: each record stores its parent's
 * security member id, and child roles are found through a children helper scoped to this role's
 * security member id. Most public operations run their body inside an anonymous Secure subclass,
 * with the permission names given in @PermissionCheck, and writes go through tx() transactions.
 * Besides its parent, a role is linked to other roles through the ROLEROLEMEMBER relation;
 * getRoles merges the parent and those links, and getAllRoles expands them transitively for
 * isRole. Properties are separate RolePropertyData rows keyed by security member id and name, and
 * external names live in a map in the identity config.
 */
package ch.veltavan.ivy.security.internal.role;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.data.RolePropertyData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;
import ch.veltavan.ivy.security.internal.db.DbRolePropertyData;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.user.IRoleUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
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
   * Column used with a property name to select one property row of this role.
   */
  private static final String COLUMN_PROPERTY_NAME = DbRolePropertyData.COLUMN_PROPERTY_NAME.getName();
  /**
   * Key of the identity config map from role name to external security name.
   */
  private static final String CONFIG_PROPERTY_NAME = "Roles";

  /**
   * Every Role built for children, parent and related-role lists comes from this provider, so they
   * all share the same SecurityManager.
   */
  public static IPersistentClientObjectProvider<RoleData, Role> factory(SecurityManager securityManager)
  {
    return handle -> new Role(securityManager, handle);
  }

  /**
   * Child lookup helper scoped to this role's security member id.
   */
  private final PersistentClientObjectChildren<RoleData, IRole, Role> rolePersistentChildren;
  private final SecurityManager securityManager;
  private final IClassPersistencyService<RolePropertyData> propertyPersistencyService;
  /**
   * Read once at construction, so getId does not touch the data again.
   */
  private final long roleid;

  /**
   * super must run first, because the children helper needs getClassPersistencyService and
   * getSecurityMemberId, which depend on the loaded data.
   */
  private Role(SecurityManager securityManager, IPersistentObjectHandle<RoleData> dataHandle)
  {
    super(securityManager.getPersistencyService(), RoleData.class, dataHandle);
    rolePersistentChildren = new PersistentClientObjectChildren<>(factory(securityManager),
            getClassPersistencyService(), getSecurityMemberId());
    this.securityManager = securityManager;
    propertyPersistencyService = securityManager.getRolePropertyPersistencyService();
    roleid = getData().getRoleId();
  }

  /**
   * Throws IllegalStateException when no internal member matches. The message calls getName, so
   * building it is itself permission-checked.
   */
  public IInternalSecurityMember getSecurityMember()
  {
    return securityManager.securityMembers()
      .findInternalById(getSecurityMemberId())
      .orElseThrow(()-> new IllegalStateException("Could not find security member for role "+getName()));
  }

  @Override
  public String getSecurityMemberId()
  {
    return getData().getSecurityMemberId();
  }

  @PermissionCheck("SESSION OWNS RoleReadName PERMISSION OR OWNS RoleReadName@SYSTEM PERMISSION")
  @Override
  public String getName()
  {
    return new Secure(this){}.exec(()->getData().getName());
  }

  @PermissionCheck("SESSION OWNS RoleSetDisplayName PERMISSION OR OWNS RoleSetDisplayName@SYSTEM PERMISSION")
  @Override
  public void setName(String name)
  {
    // The top-level role is the one whose getParent is null. This check runs before Secure, and
    // getParent applies its own RoleTreeNavigation check.
    if (getParent() == null)
    {
      throw new IllegalStateException("Name of the top level role can not be changed");
    }

    // The entity name and the security member name are both updated inside one tx().execute call.
    new Secure(this){}.exec(()->tx().execute((innerTx) ->
    {
      executeDataManipulator(innerTx, (dbTx, entity) -> entity.setName(name));
      getSecurityMember().setName(name);
    }));
  }

  @PermissionCheck("SESSION OWNS RoleReadDisplayDescription PERMISSION OR OWNS RoleReadDisplayDescription@SYSTEM PERMISSION")
  @Override
  public String getDescription()
  {
    return new Secure(this){}.exec(()->getData().getDescription());
  }

  @PermissionCheck("SESSION OWNS RoleSetDisplayDescription PERMISSION OR OWNS RoleSetDisplayDescription@SYSTEM PERMISSION")
  @Override
  public void setDescription(String description)
  {
    new Secure(this){}.exec(()->{
      executeDataManipulator((innerTx, entity) -> entity.setDescription(description));
    });
  }

  @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
  @Override
  public IRole getParent()
  {
    // Looks up the role whose security member id equals the stored parent id; no match means this
    // is the top-level role. Each call builds a new Role object, so compare results with equals,
    // not ==.
    return new Secure(this){}.exec(()->tx().executeAndGet(innerTx ->
    {
      IPersistentObjectHandle<RoleData> handle = getClassPersistencyService().read(innerTx,
              new FieldValuePair(DbRoleData.COLUMN_SECURITY_MEMBER_ID, getData().getParentSecurityMemberId()));
      if (handle != null)
      {
        return factory(securityManager).getClientObject(handle);
      }
      return null;
    }));
  }

  @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
  @Override
  public List<IRole> getChildRoles()
  {
    return new Secure(this){}.exec(()->rolePersistentChildren.find().all());
  }

  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  @Override
  public void deleteAllChildRoles()
  {
    new Secure(this){}.exec(()->
    {
      tx().execute((innerTx) ->
      {
        // Each child is removed through its own delete, which goes through RoleRepository, and all
        // of them run within the outer transaction.
        rolePersistentChildren.find(innerTx).all().forEach(IRole::delete);
      });
    });
  }

  @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
  @Override
  public void delete()
  {
    new Secure(this){}.exec(()->
    {
      // Requires the security context's roles() to be a RoleRepository; any other implementation
      // fails with ClassCastException.
      tx().execute((innerTx) -> ((RoleRepository)getSecurityContext().roles()).delete(innerTx, this));
    });
  }

  @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
  @Override
  public IRole findChildRole(String roleName)
  {
    // Filters the children by name and returns the single match from any().
    return new Secure(this){}.exec(()->
            rolePersistentChildren.find().withFilter(DbRoleData.COLUMN_NAME, roleName).any());
  }

  @PermissionCheck("SESSION OWNS RoleSetExternalSecurityName PERMISSION OR OWNS RoleSetExternalSecurityName@SYSTEM PERMISSION")
  @Override
  public void setExternalName(String externalSecurityName)
  {
    new Secure(this){}.exec(()->
    {
      setExternalNameInConfig(externalSecurityName);
    });
  }

  @PermissionCheck("SESSION OWNS RoleReadExternalSecurityName PERMISSION OR OWNS RoleReadExternalSecurityName@SYSTEM PERMISSION")
  @Override
  public String getExternalName()
  {
    // The config map is looked up by the current getName().
    return new Secure(this){}.exec(()->
            securitySystemConfig().identity().getMap(CONFIG_PROPERTY_NAME).get(getName()));
  }

  /**
   * Works on a copy of the config map and writes the whole map back with setMap. A null name
   * removes the entry; if there is none, it returns without writing. Example: map {A=x}; null for
   * role B writes nothing; "y" for role A writes {A=y}.
   */
  private void setExternalNameInConfig(String externalSecurityName)
  {
    IdpConfig config = securitySystemConfig().identity();
    Map<String, String> map = config.getMap(CONFIG_PROPERTY_NAME);
    HashMap<String, String> newMap = new HashMap<>(map);

    if (externalSecurityName == null)
    {
      if (!newMap.containsKey(getName()))
      {
        return;
      }
      newMap.remove(getName());
    }
    else
    {
      newMap.put(getName(), externalSecurityName);
    }

    config.setMap(CONFIG_PROPERTY_NAME, newMap);
  }

  private SecuritySystemConfig securitySystemConfig()
  {
    // Requires the security context to be a SecurityContext, or the cast throws.
    return ((SecurityContext)getSecurityContext()).config();
  }

  @Override
  public IRoleUsers users()
  {
    return new RoleUsers(this);
  }

  @Override
  public boolean isRole(IRole role)
  {
    // True for the role itself or for any role reachable through getAllRoles. Runs inside
    // Sudo.get.
    return Sudo.get(() -> {
      if (equals(role))
      {
        return true;
      }
      return getAllRoles().contains(role);
    });
  }

  @PermissionCheck("SESSION OWNS RoleMove PERMISSION OR OWNS RoleMove@SYSTEM PERMISSION")
  @Override
  public void move(IRole newParent)
  {
    // These checks run before Secure, in this order: null target, self, top-level source, then
    // cycle.
    if (newParent == null)
    {
      throw new IllegalArgumentException("Can not set null and define this role as new top level role");
    }
    if (this.equals(newParent))
    {
      throw new IllegalArgumentException("Can not set this role itself as parent role and define this role as new top level role");
    }
    if (getParent() == null)
    {
      throw new IllegalArgumentException("Can not change parent of top level role");
    }
    // Walks up from newParent; if it reaches this role, the move would make the role its own
    // ancestor. Example: tree A > B > C; moving A under C finds C's parent B, then B's parent A,
    // so it is rejected.
    if (hasRoleAsParent(this, newParent))
    {
      throw new IllegalArgumentException("Can not make circular hole hierarchy");
    }

    new Secure(this){}.exec(()->
    {
      // Only the parent id changes. Children store this role's security member id, so they move
      // with it.
      executeDataManipulator((innerTx, entity) -> entity.setParentSecurityMemberId(newParent.getSecurityMemberId()));
    });
  }

  /**
   * Recurses once per tree level and stops at the top-level role, whose parent is null.
   */
  private boolean hasRoleAsParent(IRole toCheck, IRole role)
  {
    IRole parent = role.getParent();
    if (parent == null)
    {
      return false;
    }
    else if (parent.equals(toCheck))
    {
      return true;
    }
    return hasRoleAsParent(toCheck, parent);
  }

  @PermissionCheck("SESSION OWNS RoleReadDisplayName PERMISSION OR OWNS RoleReadDisplayName@SYSTEM PERMISSION")
  @Override
  public String getDisplayName()
  {
    return new Secure(this){}.exec(()->
    {
      String displayName = getData().getDisplayName();
      // A blank stored display name falls back to the name.
      return StringUtils.isBlank(displayName)? getName() : displayName;
    });
  }

  @PermissionCheck("SESSION OWNS RoleSetDisplayName PERMISSION OR OWNS RoleSetDisplayName@SYSTEM PERMISSION")
  @Override
  public void setDisplayName(String displayName)
  {
    new Secure(this){}.exec(()->
    {
      executeDataManipulator((innerTx, entity) -> {
        IInternalSecurityMember securityMember = getSecurityMember();
            String secMemberDisplayName = displayName;
            // A blank input is replaced by the entity's name, and that value goes to both the
            // security member and the entity.
            if (StringUtils.isBlank(displayName)){
              secMemberDisplayName = entity.getName();
            }
            securityMember.setDisplayName(secMemberDisplayName);
          // As with the other manipulators, the lambda returns the result of the entity setter.
          return entity.setDisplayName(secMemberDisplayName);
      });
    });
  }

  @Override
  public long getId()
  {
    return roleid;
  }

  @Override
  public boolean isMember(IUserToken userToken)
  {
    // A null token is never a member.
    if ((userToken != null) && userToken.hasRole(this))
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
   * True if any role in the collection is the given role or has it among its transitive roles; an
   * empty collection gives false.
   */
  public static boolean isRoleOf(IRole role, Collection<IRole> roles)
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

  /**
   * Breadth-first walk over getRoles. A role is expanded only when allRoles.add returns true, so
   * roles already seen are skipped and cycles end. Example: A lists B and B lists A; poll A
   * (added, queue B), poll B (added, queue A), poll A (already present), done.
   */
  public static void addAllRoles(Set<IRole> allRoles, Collection<IRole> roles)
  {
    LinkedList<IRole> rolesToTraverse = new LinkedList<IRole>(roles);
    while (!rolesToTraverse.isEmpty())
    {
      IRole nextRole = rolesToTraverse.poll();
      if (allRoles.add(nextRole))
      {
        rolesToTraverse.addAll(nextRole.getRoles());
      }
    }
  }

  /**
   * LinkedHashSet keeps the order in which the walk first reached each role.
   */
  public static Set<IRole> getAllRoles(Collection<IRole> roles)
  {
    Set<IRole> allRoles = new LinkedHashSet<IRole>();
    addAllRoles(allRoles, roles);
    return allRoles;
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    // Resolves the context by the stored security system id on every call, inside Sudo.get.
    return Sudo.get(()->securityManager.securityContexts().get(getData().getSecuritySystemId()));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The transaction argument is not used.
    return getSecurityContext();
  }

  @PermissionCheck("SESSION OWNS RolePropertyWrite PERMISSION OR OWNS RolePropertyWrite@SYSTEM PERMISSION")
  @Override
  public void setProperty(String name, String value)
  {
    new Secure(this){}.exec(()->
    {
      tx().execute((innerTx) ->
      {
        // Upsert by member id and property name: an existing row gets the new value, otherwise a
        // row is created with the next key.
        IPersistentObjectHandle<RolePropertyData> handle = propertyPersistencyService.read(innerTx,
                getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);

        if (handle != null)
        {
          RolePropertyData data = handle.getObject(innerTx);
          // setPropertyValue returns the data object, and that returned object is the one written.
          data = data.setPropertyValue(value);
          propertyPersistencyService.write(innerTx, data);
        }
        else
        {
          RolePropertyData data = new RolePropertyData(propertyPersistencyService.getNextKey(innerTx),
                  getSecurityMemberId(), name, value);
          propertyPersistencyService.create(innerTx, data);
        }
      });
    });
  }

  @PermissionCheck("SESSION OWNS RolePropertyRead PERMISSION OR OWNS RolePropertyRead@SYSTEM PERMISSION")
  @Override
  public String getProperty(String name)
  {
    return new Secure(this){}.exec(()->tx().executeAndGet(innerTx ->
    {
      IPersistentObjectHandle<RolePropertyData> handle = propertyPersistencyService.read(innerTx,
              getSecurityMemberId(),
              COLUMN_PROPERTY_NAME, name);
      // With no row for the name, the result is null.
      if (handle != null)
      {
        return handle.getObject(innerTx).getPropertyValue();
      }
      return null;
    }));
  }

  @PermissionCheck("SESSION OWNS RolePropertyWrite PERMISSION OR OWNS RolePropertyWrite@SYSTEM PERMISSION")
  @Override
  public String removeProperty(String name)
  {
    return new Secure(this){}.exec(()-> tx().executeAndGet(innerTx ->
    {
      String value = null;

      IPersistentObjectHandle<RolePropertyData> handle = propertyPersistencyService.read(innerTx,
              getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
      if (handle != null)
      {
        value = handle.getObject(innerTx).getPropertyValue();
        // The value is read before the row is deleted, so the removed value can be returned; null
        // when there was no row.
        propertyPersistencyService.delete(innerTx, handle.getObject(innerTx));
      }
      return value;
    }));
  }

  @PermissionCheck("SESSION OWNS RolePropertyRead PERMISSION OR OWNS RolePropertyRead@SYSTEM PERMISSION")
  @Override
  public List<String> getAllPropertyNames()
  {
    return new Secure(this){}.exec(()->tx().executeAndGet(innerTx ->
    {
      ArrayList<String> propertyNames = new ArrayList<>();

      // Reads every property row of this security member; an empty result gives an empty list.
      List<IPersistentObjectHandle<RolePropertyData>> properties = propertyPersistencyService.readAll(innerTx,
              getSecurityMemberId());

      for (IPersistentObjectHandle<RolePropertyData> property : properties)
      {
        propertyNames.add(property.getObject(innerTx).getPropertyName());
      }
      return propertyNames;
    }));
  }

  /* Dynamic Role Membership handling */

  @Override
  public void addRoleMember(IRole role)
  {
    // Only direct self-membership is rejected here; addAllRoles stops on roles it has already
    // seen.
    if (this.equals(role))
    {
      throw new IllegalArgumentException("Role '"+getName()+"' can not have itself as a member");
    }
    tx().execute((innerTx) ->
    {
      // Stores the link as (this id, member id) under ROLEROLEMEMBER. getRoleMemberOfs reads that
      // same relation for this id, while getRoleMembers reads ROLEROLEMEMBER_REVERSE.
      getClassPersistencyService().addRelated(innerTx, RoleData.ROLEROLEMEMBER, getSecurityMemberId(), role.getSecurityMemberId());
    });
  }

  @Override
  public List<IRole> getRoleMembers()
  {
    return tx().executeAndGet(innerTx ->
    {
      List<IPersistentObjectHandle<RoleData>> memberRoles = getClassPersistencyService().readRelated(innerTx,
              RoleData.ROLEROLEMEMBER_REVERSE, getSecurityMemberId());
      return new PersistentClientObjectList<RoleData, IRole>(factory(securityManager), memberRoles);
    });
  }

  private List<IRole> getRoleMemberOfs()
  {
    return tx().executeAndGet(innerTx ->
    {
      List<IPersistentObjectHandle<RoleData>> memberRoles = getClassPersistencyService().readRelated(innerTx,
              RoleData.ROLEROLEMEMBER, getSecurityMemberId());
      return new PersistentClientObjectList<RoleData, IRole>(factory(securityManager), memberRoles);
    });
  }

  @Override
  public void removeRoleMember(IRole role)
  {
    tx().execute((innerTx) ->
    {
      getClassPersistencyService().removeRelated(innerTx, RoleData.ROLEROLEMEMBER, getSecurityMemberId(), role.getSecurityMemberId());
    });
  }

  @Override
  public List<IRole> getRoles()
  {
    // The set keeps the parent first and drops a role that appears both as parent and as a linked
    // role.
    LinkedHashSet<IRole> roles = new LinkedHashSet<IRole>();
    IRole parent = getParent();
    if (parent != null)
    {
      roles.add(parent);
    }
    roles.addAll(getRoleMemberOfs());
    return new ArrayList<IRole>(roles);
  }

  @Override
  public List<IRole> getAllRoles()
  {
    // Holds only the roles reachable from getRoles; this role appears only if a cycle leads back
    // to it.
    return new ArrayList<IRole>(getAllRoles(getRoles()));
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof IRole)
    {
      // Equality is by security member id against any IRole, which matches hashCode below.
      return this.getSecurityMemberId().equals(IRole.class.cast(obj).getSecurityMemberId());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .append(this.getSecurityMemberId())
      .toHashCode();
  }

  @Override
  public boolean isDynamic()
  {
    return getData().getIsDynamic();
  }

  @Override
  public boolean isEnabled()
  {
    // The enabled flag is kept on the security member, not on the role data.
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
  
  @Override
  public String toString()
  {
    // Calls getName, so printing a role goes through its permission check.
    return "Role ["+getSecurityContext().getName()+"/"+getName()+"]";
  }

  @Override
  public boolean available()
  {
    // Availability is the enabled state of the security member.
    return isEnabled();
  }
}
