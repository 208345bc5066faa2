/*
 * Wraps a role of the internal security store so that the JNDI security system can hand it out.
 * Most calls are forwarded to the wrapped role. Roles and users that come back are rewrapped
 * through the JndiSecuritySystem, and roles passed in are unwrapped before they are forwarded. The
 * one piece of state the class keeps for itself is a directory name, parsed from the external
 * security name on first use and cleared whenever that name is set. Setting a non-blank external
 * name also takes this role away from every user that getUsers returns, all inside one
 * executeWithoutResult call.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.SecurityUtil;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.util.Pair;

import java.util.List;

import javax.naming.Name;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("restriction")
public class JndiRole implements IRole, IAuthorisable
{

  /**
   * The role that does the real work; every read and write of role data ends up here.
   */
  private IRole internalDelegationRole;
  /**
   * Used to wrap results and to run setExternalSecurityName in one executeWithoutResult call.
   */
  private JndiSecuritySystem jndiSecuritySystem;
  /**
   * Cache for getJndiName; null means not parsed yet or cleared by setExternalSecurityName.
   */
  private Name jndiName;

  public JndiRole(IRole _internalDelegationRole, JndiSecuritySystem _jndiAuthenticationAndAuthorization)
  {
    this.internalDelegationRole = _internalDelegationRole;
    this.jndiSecuritySystem = _jndiAuthenticationAndAuthorization;
  }

  @Override
  public List<IRole> getChildRoles() throws PersistencyException
  {
    // Child roles come back internal and are rewrapped, so callers only ever see JndiRole
    // instances for them.
    return toJndiRoles(internalDelegationRole.getChildRoles());
  }

  @Override
  public void deleteAllChildRoles() throws PersistencyException
  {
    internalDelegationRole.deleteAllChildRoles();
  }

  @Override
  public void delete() throws PersistencyException
  {
    internalDelegationRole.delete();
  }

  @Override
  public boolean isUser()
  {
    // A role is never a user, so this is fixed and does not ask the wrapped role.
    return false;
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public List<IUser> getAllUsers() throws PersistencyException
  {
    // Users from the wrapped role are passed through the security system's toJndiUsers before they
    // are returned.
    return toJndiUsers(internalDelegationRole.getAllUsers());
  }
  
  private List<IUser> toJndiUsers(List<IUser> users)
  {
    return jndiSecuritySystem.toJndiUsers(users);
  }

  /**
   * Package access lets other classes in the package reach the wrapped role, as toInternalRole
   * does.
   */
  IRole getInternalDelegationRole()
  {
    return internalDelegationRole;
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public List<IUser> getUsers() throws PersistencyException
  {
    return toJndiUsers(internalDelegationRole.getUsers());
  }

  /**
   * Parses once and caches the result until setExternalSecurityName clears it. The assert runs
   * only when assertions are enabled; otherwise the external name goes to parseJndiName whatever
   * its value.
   */
  Name getJndiName() throws NamingException, PersistencyException
  {
    if (jndiName == null)
    {
      assert JndiSecuritySystem.hasExternalSecurityName(this) : "Naming and directory reference name must be set";
      jndiName = JndiNamingUtil.parseJndiName(getExternalSecurityName());
    }
    return jndiName;
  }

  @Override
  public IRole createChildRole(String roleName, String displayNameTemplate,
          String displayDescriptionTemplate, boolean isDynamic) throws PersistencyException
  {
    // The child is created by the wrapped role and the result is wrapped, so the new child has the
    // same JNDI behaviour as this role.
    IRole internalRole = internalDelegationRole.createChildRole(roleName, displayNameTemplate,
            displayDescriptionTemplate, isDynamic);
    return toJndiRole(internalRole);
  }

  @Override
  public IRole createChildRole(String roleName, String displayNameTemplate,
          String displayDescriptionTemplate, String externalSecurityName, boolean isDynamic)
          throws PersistencyException
  {
    // Same as the overload above, but also stores the external security name on the new child
    // role.
    IRole internalRole = internalDelegationRole.createChildRole(roleName, displayNameTemplate, displayDescriptionTemplate,
            externalSecurityName, isDynamic);
    return toJndiRole(internalRole);
  }

  @Override
  public IRole findChildRole(String roleName) throws PersistencyException
  {
    // The lookup result goes through toJndiRole unchanged, so what a failed lookup returns depends
    // on that method.
    IRole role = internalDelegationRole.findChildRole(roleName);
    return toJndiRole(role);
  }

  @Override
  public String getDisplayDescription() throws PersistencyException
  {
    return internalDelegationRole.getDisplayDescription();
  }

  @Override
  public String getDisplayDescriptionTemplate() throws PersistencyException
  {
    return internalDelegationRole.getDisplayDescriptionTemplate();
  }

  @Override
  public String getDisplayName() throws PersistencyException
  {
    return internalDelegationRole.getDisplayName();
  }

  @Override
  public String getDisplayNameTemplate() throws PersistencyException
  {
    return internalDelegationRole.getDisplayNameTemplate();
  }

  @Override
  public String getExternalSecurityName() throws PersistencyException
  {
    return internalDelegationRole.getExternalSecurityName();
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    // Built from getId through the compatibility convertor, so it always reflects the wrapped
    // role's long id.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }
  
  @Override
  public long getId()
  {
    return internalDelegationRole.getId();
  }

  @Override
  public String getName() throws PersistencyException
  {
    return internalDelegationRole.getName();
  }

  /**
   * The parent role of a jndi role is by design also a jndi role
   */
  @Override
  public IRole getParent() throws PersistencyException
  {
    // Wrapped again so that the parent of a JNDI role is also a JndiRole, as the javadoc above
    // says.
    return toJndiRole(internalDelegationRole.getParent());
  }

  @Override
  public boolean isRole(IRole role) throws PersistencyException
  {
    // The argument is unwrapped because the wrapped role compares against internal roles, not
    // against their JNDI wrappers.
    return internalDelegationRole.isRole(toInternalRole(role));
  }
  
  @Override
  public void move(IRole newParent) throws PersistencyException
  {
    // The new parent is unwrapped first, so the move happens entirely among internal roles.
    internalDelegationRole.move(toInternalRole(newParent));
  }

  @Override
  public void setDisplayDescriptionTemplate(String displayDescriptionTemplate)
          throws PersistencyException
  {
    internalDelegationRole.setDisplayDescriptionTemplate(displayDescriptionTemplate);
  }

  @Override
  public void setDisplayNameTemplate(String displayNameTemplate) throws PersistencyException
  {
    internalDelegationRole.setDisplayNameTemplate(displayNameTemplate);
  }

  @Override
  public void setExternalSecurityName(final String externalSecurityName)
          throws PersistencyException
  {
    // Runs as one unit of work: the name change, the user removals and the cache reset belong
    // together.
    jndiSecuritySystem.executeWithoutResult(transaction ->
    {
      // Blank covers null, empty and whitespace-only. Example: "  " is stored as null, and the
      // users of the role are left as they are.
      if (!StringUtils.isBlank(externalSecurityName))
      {

        internalDelegationRole.setExternalSecurityName(externalSecurityName);
        // remove all local role mappings
        for (IUser user : internalDelegationRole.getUsers())
        {
          user.removeRole(internalDelegationRole);
        }
      }
      else
      {
        internalDelegationRole.setExternalSecurityName(null);
      }
      // Cleared in both branches, so the next getJndiName parses the new external name, or finds
      // none.
      jndiName = null;
    });
  }

  @Override
  public String getMemberName() throws PersistencyException
  {
    // The member name is simply the role name, taken through the wrapped role.
    return getName();
  }

  @Override
  public boolean isMember(IUserToken userToken, boolean useSessionRoles) throws PersistencyException
  {
    // Membership is decided by the wrapped role, with the same token and session-role flag.
    return internalDelegationRole.isMember(userToken, useSessionRoles);
  }

  @Override
  public String toString()
  {
    // Example output: "JndiRole - " followed by the wrapped role's own toString.
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append(" - ");
    sb.append(internalDelegationRole.toString());
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    // equals and hashCode both go through SecurityUtil, which keeps the two consistent with each
    // other.
    return SecurityUtil.equals(this, obj);
  }

  @Override
  public int hashCode()
  {
    return SecurityUtil.hashCode(this);
  }

  @Override
  public ISecurityContext getSecurityContext() throws PersistencyException
  {
    return internalDelegationRole.getSecurityContext();
  }

  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(
          IPersistentTransaction transaction) throws PersistencyException
  {
    // Requires the wrapped role to implement IAuthorisable as well; if it does not, the cast
    // throws ClassCastException.
    return ((IAuthorisable) internalDelegationRole).getSecurityContextAndDescriptor(transaction);
  }

  @Override
  public void setProperty(String name, String value) throws PersistencyException
  {
    internalDelegationRole.setProperty(name, value);
  }

  @Override
  public String getProperty(String name) throws PersistencyException
  {
    return internalDelegationRole.getProperty(name);
  }

  @Override
  public String removeProperty(String name) throws PersistencyException
  {
    return internalDelegationRole.removeProperty(name);
  }

  @Override
  public List<String> getAllPropertyNames() throws PersistencyException
  {
    return internalDelegationRole.getAllPropertyNames();
  }

  @Override
  public void addRoleMember(IRole role) throws PersistencyException
  {
    // The member role is unwrapped so the wrapped role stores a link to an internal role.
    internalDelegationRole.addRoleMember(toInternalRole(role));
  }

  @Override
  public List<IRole> getRoleMembers() throws PersistencyException
  {
    // Member roles are rewrapped in the same way as child roles and getRoles.
    return toJndiRoles(internalDelegationRole.getRoleMembers());
  }

  @Override
  public void removeRoleMember(IRole role) throws PersistencyException
  {
    // Unwrapped first, so removal matches the internal role that addRoleMember stored.
    internalDelegationRole.removeRoleMember(toInternalRole(role));
  }

  @Override
  public List<IRole> getRoles() throws PersistencyException
  {
    return toJndiRoles(internalDelegationRole.getRoles());
  }

  @Override
  public List<IRole> getAllRoles() throws PersistencyException
  {
    return toJndiRoles(internalDelegationRole.getAllRoles());
  }

  private List<IRole> toJndiRoles(List<IRole> roles)
  {
    return jndiSecuritySystem.toJndiRoles(roles);
  }

  private JndiRole toJndiRole(IRole role)
  {
    return jndiSecuritySystem.toJndiRole(role);
  }

  private IRole toInternalRole(IRole jndiRole)
  {
    // Only JndiRole wrappers are unwrapped; any other role, null included, is passed through
    // unchanged.
    if (jndiRole instanceof JndiRole)
    {
      return ((JndiRole) jndiRole).getInternalDelegationRole();
    }
    return jndiRole;
  }
}
