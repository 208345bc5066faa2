/*
 * Role is the client-side view of one persisted RoleData record. It exposes the role tree, a
 * separate role-to-role membership relation, key/value properties and an external name held in
 * configuration. The tree is read from the parent security member id, and children come through
 * rolePersistentChildren. The membership relation is stored as ROLEROLEMEMBER pairs. Properties go
 * through their own persistency service, and the external name is stored under a config key
 * derived from the role name. Most accessors carry a PermissionCheck rule and run their body
 * inside an anonymous Secure subclass bound to this role. Static helpers walk the combined parent
 * and membership graph breadth-first. Equality rests on the security member id alone.
 */
package ch.veltavan.ivy.security.internal.role;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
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
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

  public class Role extends PersistentClientObject<RoleData> implements IRole, IAuthorisable
  {

    private static final String COLUMN_PROPERTY_NAME = DbRolePropertyData.COLUMN_PROPERTY_NAME.getName();
    /**
     * Prefix for external-name config keys; the current role name is appended to it in
     * setExternalName and getExternalName.
     */
    private static final ConfigKey CONFIG_PROPERTY_NAME = ConfigKey.create("Roles");
    
    /**
     * Built with this role's security member id; getChildRoles, findChildRole and
     * deleteAllChildRoles query children through it.
     */
    private final PersistentClientObjectChildren<RoleData, IRole, Role> rolePersistentChildren;
    
    private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;
    private final IClassPersistencyService<RolePropertyData> propertyPersistencyService;

    /**
     * Copied from the data at construction, so getId never re-reads the handle.
     */
    private final long roleid;

    
    /**
     * Each handle passed to the provider yields a new Role. Child lists, parent lookups and
     * membership lists all build their roles through it.
     */
    public static IPersistentClientObjectProvider<RoleData, Role> factory(ch.veltavan.ivy.security.internal.SecurityManager securityManager)
    {
      return handle -> new Role(securityManager, handle);
    }
    
    private Role(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IPersistentObjectHandle<RoleData> dataHandle)
    {
      super(securityManager.getPersistencyService(), RoleData.class, dataHandle);
      this.rolePersistentChildren = new PersistentClientObjectChildren<>(factory(securityManager), getClassPersistencyService(), getSecurityMemberId());
      this.securityManager = securityManager;
      this.propertyPersistencyService = securityManager.getRolePropertyPersistencyService();
      this.roleid = getData().getRoleId();
    }
    
    public IInternalSecurityMember getSecurityMember()
    {
      // A role without a matching internal security member is an inconsistent state, reported with
      // IllegalStateException.
      return (IInternalSecurityMember) securityManager.securityMembers()
              .findInternalById(getSecurityMemberId())
              .orElseThrow(() -> new IllegalStateException("Could not find security member for role " + getName()));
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
      return new Secure(this) {}.exec(() -> getData().getName());
    }

    @PermissionCheck("SESSION OWNS RoleSetDisplayName PERMISSION OR OWNS RoleSetDisplayName@SYSTEM PERMISSION")
    @Override
    public void setName(String name)
    {
      // A role without a parent is the top-level role. The check runs before the Secure block, so
      // getParent's own navigation rule is evaluated first.
      if (getParent() == null)
      {
        throw new IllegalStateException("Name of the top level role can not be changed");
      }
      
      // The role data and the security member are renamed in one transaction so the two names
      // change together.
      new Secure(this) {}.exec(() -> tx().execute(tx -> 
      {
        executeDataManipulator(tx, (transaction, data) -> data.setName(name));
        getSecurityMember().setName(name);
      }));
    }
  
    @PermissionCheck("SESSION OWNS RoleReadDisplayDescription PERMISSION OR OWNS RoleReadDisplayDescription@SYSTEM PERMISSION")
    @Override
    public String getDescription()
    {
      return new Secure(this) {}.exec(() -> getData().getDescription());
    }  
    
    @PermissionCheck("SESSION OWNS RoleSetDisplayDescription PERMISSION OR OWNS RoleSetDisplayDescription@SYSTEM PERMISSION")
    @Override
    public void setDescription(String description)
    {
      new Secure(this) {}.exec(() -> {
        // Unlike setName, only the role data changes here; the security member is not touched.
        executeDataManipulator((transaction, data) -> data.setDescription(description));
      });
    }
    
    @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
    @Override
    public IRole getParent()
    {
      return new Secure(this) {}.exec(() -> tx().executeAndGet(tx -> 
      {
        IPersistentObjectHandle<RoleData> handle = 
                getClassPersistencyService().read(tx, new FieldValuePair(DbRoleData.COLUMN_SECURITY_MEMBER_ID, getData().getParentSecurityMemberId()));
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
      return new Secure(this) {}.exec(() -> rolePersistentChildren.find().all());
    }
  
    @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
    @Override
    public void deleteAllChildRoles()
    {
      // Children are read inside the transaction and each is removed through its own delete(), so
      // every child passes its own RoleDelete check.
      new Secure(this) {}.exec(() -> tx().execute(tx -> rolePersistentChildren
              .find(tx)
              .all().forEach(IRole::delete)));
    }
    
    @PermissionCheck("SESSION OWNS RoleDelete PERMISSION OR OWNS RoleDelete@SYSTEM PERMISSION")
    @Override
    public void delete()
    {
      // Removal is handed to the repository of this role's security context, which must be a
      // RoleRepository for the cast to hold.
      new Secure(this) {}.exec(() -> tx().execute(tx -> ((RoleRepository) getSecurityContext().roles()).delete(tx, this)));
    }
    
    @PermissionCheck("SESSION OWNS RoleTreeNavigation PERMISSION OR OWNS RoleTreeNavigation@SYSTEM PERMISSION")
    @Override
    public IRole findChildRole(String roleName)
    {
      return new Secure(this) {}.exec(() -> rolePersistentChildren
              .find()
              .withFilter(DbRoleData.COLUMN_NAME, roleName)
              .any());
    }
    
    @PermissionCheck("SESSION OWNS RoleSetExternalSecurityName PERMISSION OR OWNS RoleSetExternalSecurityName@SYSTEM PERMISSION")
    @Override
    public void setExternalName(String externalSecurityName)
    {
      // The key follows the current name: for a role named Manager the value is stored under Roles
      // with Manager appended, and getName is itself permission checked.
      new Secure(this) {}.exec(() -> config().identity().setProperty(CONFIG_PROPERTY_NAME.append(getName()), externalSecurityName));
    }

    @PermissionCheck("SESSION OWNS RoleReadExternalSecurityName PERMISSION OR OWNS RoleReadExternalSecurityName@SYSTEM PERMISSION")
    @Override
    public String getExternalName()
    {
      return new Secure(this) {}.exec(() -> config().identity().getValue(CONFIG_PROPERTY_NAME.append(getName())));
    }
    
    private SecuritySystemConfig config()
    {
      return ((SecurityContext)getSecurityContext()).config();
    }
    
    @Override
    public IRoleUsers users()
    {
      // A new RoleUsers view is created on every call.
      return new RoleUsers(this);
    }
    
    @Override
    public boolean isRole(IRole role)
    {
      // True when role is this role or appears anywhere in its transitive roles (parents and roles
      // reached through membership). The walk runs inside Sudo.get.
      return Sudo.get(() ->
      {
        if (this.equals(role))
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
      // All four preconditions are checked before the Secure block runs. They are, in order: a
      // null target, this role itself, a top-level source, and a cycle.
      if (newParent == null)
      {
        throw new IllegalArgumentException("Can not set null and define this role as new top level role");
      }
      if (this.equals(newParent))
      {
        throw new IllegalArgumentException("Can not set this role itself as parent role and define this role as new top level role");
      }
      if (this.getParent() == null)
      {
        throw new IllegalArgumentException("Can not change parent of top level role");
      }
      if (hasRoleAsParent(this, newParent))
      {
        throw new IllegalArgumentException("Can not make circular hole hierarchy");
      }
      
      new Secure(this) {}.exec(() -> 
      {
        // Only the parent id changes; children follow implicitly because they reference this
        // role's security member id.
        executeDataManipulator((transaction, data) -> data.setParentSecurityMemberId(newParent.getSecurityMemberId()));
      });
    }
    
    /**
     * Walks upward from role through getParent and answers whether toCheck is one of its
     * ancestors. Example: with tree A > B > C, moving A under C calls hasRoleAsParent(A, C). C's
     * parent is B, not A, and B's parent is A, so it returns true and the move is rejected.
     * Recursion depth equals the depth of role in the tree.
     */
    private boolean hasRoleAsParent(IRole toCheck, IRole role)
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
    
    @PermissionCheck("SESSION OWNS RoleReadDisplayName PERMISSION OR OWNS RoleReadDisplayName@SYSTEM PERMISSION")
    @Override
    public String getDisplayName()
    {
      return new Secure(this) {}.exec(() -> {
        String displayName = getData().getDisplayName();
        // A blank stored display name falls back to getName, which applies its own RoleReadName
        // rule.
        return StringUtils.isBlank(displayName) ? getName() : displayName;
      });
    }
    
    @PermissionCheck("SESSION OWNS RoleSetDisplayName PERMISSION OR OWNS RoleSetDisplayName@SYSTEM PERMISSION")
    @Override
    public void setDisplayName(String displayName)
    {
      new Secure(this) {}.exec(() -> {
        executeDataManipulator((transaction, data) -> {
          IInternalSecurityMember securityMember = getSecurityMember();
          String secMemberDisplayName = displayName;
          // A blank argument is replaced by the stored name, so this setter never stores a blank
          // display name on either the role data or the security member.
          if (StringUtils.isBlank(displayName))
          {
            secMemberDisplayName = data.getName();
          }
          securityMember.setDisplayName(secMemberDisplayName);
          // The manipulator returns the data produced by setDisplayName, as the other manipulators
          // do through their expression lambdas.
          return data.setDisplayName(secMemberDisplayName);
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
      // A null token, or one that does not hold this role, is not a member.
      if (userToken == null || !userToken.hasRole(this))
      {
        return false;
      }
      return true;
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
     * Returns <code>true</code> if the role can be found in a collection of roles.
     * 
     * @param role role to find as direct or indirect role of other roles
     * @param roles collection of roles which can have the given role
     * @return <code>true</code> if the role can be found in a collection of roles
     */
    public static boolean isRoleOf(IRole role, Collection<IRole> roles)
    {
      // Empty roles gives false. Otherwise each entry's isRole decides, so a transitive match
      // anywhere counts.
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
     * Collects the given roles and all their direct and indirect roles into the given set
     */
    public static void addAllRoles(Set<IRole> allRoles, Collection<IRole> roles)
    {
      // Breadth-first queue seeded with roles. allRoles.add returns false for anything already
      // collected, which stops cycles and shared ancestors from being expanded twice. It also
      // means roles already in allRoles before the call are not expanded. Example: roles [B] where
      // B's roles are [A] and A's roles are [B] collects B, then A, then skips B.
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
      // LinkedHashSet keeps discovery order, so nearer roles come first.
      Set<IRole> allRoles= new LinkedHashSet<>();
      addAllRoles(allRoles, roles);
      return allRoles;
    }
        
    @Override
    public ISecurityContext getSecurityContext()
    {
      // The context is resolved from the role data's security system id, inside Sudo.get.
      return Sudo.get(() -> securityManager.securityContexts().get(getData().getSecuritySystemId()));
    }
    
    @Override
    public ISecurityContext getSecurityContext(IPersistentTransaction tx)
    {
      // The transaction argument is ignored; the lookup is the same as the no-argument variant.
      return getSecurityContext();
    }

    @PermissionCheck("SESSION OWNS RolePropertyWrite PERMISSION OR OWNS RolePropertyWrite@SYSTEM PERMISSION")
    @Override
    public void setProperty(String name, String value)
    {
      new Secure(this) {}.exec(() -> tx().execute(tx -> 
      {
        // Upsert: an existing property row for this member and name is updated, otherwise a new
        // row is created with the next key.
        IPersistentObjectHandle<RolePropertyData> handle = propertyPersistencyService.read(tx, getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
        if (handle != null)
        {
          RolePropertyData data = handle.getObject(tx);
          // setPropertyValue returns the data to write, and that returned object is what gets
          // written.
          data = data.setPropertyValue(value);
          propertyPersistencyService.write(tx, data);
        }
        else
        {
          RolePropertyData data = new RolePropertyData(propertyPersistencyService.getNextKey(tx), getSecurityMemberId(), name, value);
          propertyPersistencyService.create(tx, data);
        }
      }));
    }

    @PermissionCheck("SESSION OWNS RolePropertyRead PERMISSION OR OWNS RolePropertyRead@SYSTEM PERMISSION")
    @Override
    public String getProperty(String name)
    {
      return new Secure(this) {}.exec(() -> tx().executeAndGet(tx ->
      {
        IPersistentObjectHandle<RolePropertyData> handle = propertyPersistencyService.read(tx, getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
        if (handle != null)
        {
          return handle.getObject(tx).getPropertyValue();
        }
        return null;
      }));
    }

    @PermissionCheck("SESSION OWNS RolePropertyWrite PERMISSION OR OWNS RolePropertyWrite@SYSTEM PERMISSION")
    @Override
    public String removeProperty(String name)
    {
      return new Secure(this) {}.exec(() -> tx().executeAndGet(tx ->
      {
        String value = null;
        // A missing property returns null and deletes nothing.
        IPersistentObjectHandle<RolePropertyData> handle = propertyPersistencyService.read(tx, getSecurityMemberId(), COLUMN_PROPERTY_NAME, name);
        if (handle != null)
        {
          value = handle.getObject(tx).getPropertyValue();
          propertyPersistencyService.delete(tx, handle.getObject(tx));
        }
        return value;
      }));
    }

    @PermissionCheck("SESSION OWNS RolePropertyRead PERMISSION OR OWNS RolePropertyRead@SYSTEM PERMISSION")
    @Override
    public List<String> getAllPropertyNames()
    {
      return new Secure(this) {}.exec(() -> tx().executeAndGet(tx ->
      {
        ArrayList<String> propertyNames = new ArrayList<>();
        // Names come back in the order readAll returns the property rows.
        List<IPersistentObjectHandle<RolePropertyData>> properties = propertyPersistencyService.readAll(tx, getSecurityMemberId());
        for (IPersistentObjectHandle<RolePropertyData> property : properties)
        {
          propertyNames.add(property.getObject(tx).getPropertyName());
        }
        return propertyNames;
      }));
    }
    
    @Override
    public void addRoleMember(IRole role)
    {
      // Self-membership is rejected. These membership methods carry no PermissionCheck rule.
      if (this.equals(role))
      {
        throw new IllegalArgumentException("Role '" + getName() + "' can not have itself as a member");
      }
      // A.addRoleMember(B) stores the pair (A, B) under ROLEROLEMEMBER. getRoleMemberOfs reads
      // that relation forward and getRoleMembers reads it through ROLEROLEMEMBER_REVERSE.
      tx().execute(tx -> getClassPersistencyService().addRelated(tx, RoleData.ROLEROLEMEMBER, getSecurityMemberId(), role.getSecurityMemberId()));
    }

    @Override
    public List<IRole> getRoleMembers()
    {
      return tx().executeAndGet(tx ->
      {
        List<IPersistentObjectHandle<RoleData>> memberRoles = getClassPersistencyService().readRelated(tx, RoleData.ROLEROLEMEMBER_REVERSE, getSecurityMemberId());
        return new PersistentClientObjectList<>(factory(securityManager), memberRoles);
      });
    }

    private List<IRole> getRoleMemberOfs()
    {
      return tx().executeAndGet(tx ->
      {
        List<IPersistentObjectHandle<RoleData>> memberRoles = getClassPersistencyService().readRelated(tx, RoleData.ROLEROLEMEMBER, getSecurityMemberId());
        return new PersistentClientObjectList<>(factory(securityManager), memberRoles);
      });
    }

    @Override
    public void removeRoleMember(IRole role)
    {
      tx().execute(tx -> getClassPersistencyService().removeRelated(tx, RoleData.ROLEROLEMEMBER, getSecurityMemberId(), role.getSecurityMemberId()));
    }

    @Override
    public List<IRole> getRoles()
    {
      // The parent comes first, then the roles from getRoleMemberOfs. The set drops a role that is
      // both the parent and a membership target.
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
      // Transitive closure of getRoles. This role itself appears only if a cycle leads back to it.
      return new ArrayList<>(Role.getAllRoles(getRoles()));
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj instanceof IRole)
      {
        // Any IRole implementation with the same security member id is equal, which keeps equals
        // consistent with hashCode below.
        return getSecurityMemberId().equals(((IRole)IRole.class.cast(obj)).getSecurityMemberId());
      }
      return false;
    }
    
    @Override
    public int hashCode()
    {
      return new HashCodeBuilder().append(getSecurityMemberId()).toHashCode();
    }

    @Override
    public boolean isDynamic()
    {
      // Unlike the other data reads, isDynamic carries no permission rule.
      return getData().getIsDynamic();
    }

    @Override
    public boolean isEnabled()
    {
      // The enabled flag lives on the security member, not on the role data, so enable and disable
      // write there too.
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
      // Both names are fetched on each call, and getName applies its permission rule.
      return "Role [" + getSecurityContext().getName() + "/" + getName() + "]";
    }

    @Override
    public boolean available()
    {
      // Availability is simply the enabled flag of the security member.
      return isEnabled();
    }

}
