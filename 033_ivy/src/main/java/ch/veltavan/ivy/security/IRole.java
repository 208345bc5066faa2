package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.security.user.IRoleUsers;

import java.util.List;

/**
 * A role of the security repository.<br>
 * Roles might be used to administrate the access to the system.
 * Each user session in the system is associated with on or more roles.
 */
@PublicAPI
public interface IRole extends ISecurityMember
{

  /**
   * @return the display description template of this role. Never null but might be empty.
   * @deprecated since 12.0.3 use {@link #getDescription()} instead
   */
  @PublicAPI
  @Deprecated(since = "12.0.3", forRemoval = true)
  default String getDisplayDescription()
  {
    // The deprecation is logged before delegating, so the use is recorded even if getDescription()
    // throws.
    DeprecationLogger.deprecatedMethod(IRole.class, "getDisplayDescription()").insteadUseMethod("getDescription()");
    // Implementations provide only getDescription(). This default keeps the old name working
    // through it and returns exactly the same value.
    return this.getDescription();
  }

  /**
   * @return the description of this role (never null but might be empty).
   */
  @PublicAPI
  String getDescription();

  /**
   * Sets the description of this role.
   * @param description the description to set
   */
  @PublicAPI
  void setDescription(String description);

  /**
   * Sets a display description template of this role. Never null but might be empty.
   * @deprecated since 12.0.3 use {@link #setDescription(String)} instead
   */
  @PublicAPI
  @Deprecated(since = "12.0.3", forRemoval = true)
  default void setDisplayDescriptionTemplate(String displayDescriptionTemplate)
  {
    // The logging comes first, then the value is passed through unchanged.
    DeprecationLogger.deprecatedMethod(IRole.class, "setDisplayDescriptionTemplate(String)").insteadUseMethod("setDescription(String)");
    // Writes the same field as setDescription(String), so the old and new setters cannot hold
    // different values.
    this.setDescription(displayDescriptionTemplate);
  }

  /**
   * @return the display description template of this role. Never null but might be empty.
   * @deprecated since 12.0.3 use {@link #getDescription()} instead
   */
  @PublicAPI
  @Deprecated(since = "12.0.3", forRemoval = true)
  default String getDisplayDescriptionTemplate()
  {
    // Returns the same value as getDisplayDescription() and getDescription(). All three read one
    // description.
    DeprecationLogger.deprecatedMethod(IRole.class, "getDisplayDescriptionTemplate()").insteadUseMethod("getDescription()");
    return this.getDescription();
  }

  /**
   * @return a parent role, or null if this is a top level role
   */
  @PublicAPI
  IRole getParent();

  /**
   * @return the list of all child roles of this role, or an empty list if no child roles exists
   */
  @PublicAPI
  List<IRole> getChildRoles();
  
  /**
   * Deletes all sub roles.
   * 
   * @see #delete()
   */
  void deleteAllChildRoles();

  /**
   * Delete this role including its sub roles.
   * @see #deleteAllChildRoles()
   */
  void delete();

  /**
   * Finds a recursive child role with name {@code roleName}.
   *
   * @param roleName the name of the child role to find
   * @return a IRole instance or null if no such role exits recursive in the child roles.
   */
  @PublicAPI
  IRole findChildRole(String roleName);

  /**
   * Sets an external role name, if this role is mapped to an external user database.
   *
   * @param externalRoleName the external role name
   */
  @PublicAPI
  void setExternalName(String externalRoleName);

  /**
   * @return the external role name, or null if this role is not part of a user database or mapped to a external
   *         source.
   */
  @PublicAPI
  String getExternalName();

  /**
   * @return a IRoleUsers, used to add or remove users to this role, or to list the assigned users for this role.
   */
  @PublicAPI
  IRoleUsers users();

  /**
   * @param role a role
   * @return true on role-equals; false otherwise
   */
  @PublicAPI
  boolean isRole(IRole role);

  /**
   * Move the role to another parent role.
   * @param newParent the new parent of this role
   */
  void move(IRole newParent);

  /**
   * @return a display name template of this role. Never null but might be empty.
   */
  @Override
  @PublicAPI
  String getDisplayName();

  /**
   * @return a display name template of this role. Never null but might be empty.
   * @deprecated since 12.0.3 use {@link #getDisplayName()} instead
   */
  @PublicAPI
  @Deprecated(since = "12.0.3", forRemoval = true)
  default String getDisplayNameTemplate()
  {
    // Logged on each call, before delegating to getDisplayName().
    DeprecationLogger.deprecatedMethod(IRole.class, "getDisplayNameTemplate()").insteadUseMethod("getDisplayName()");
    // Any override of getDisplayName() also changes what this deprecated accessor returns.
    return getDisplayName();
  }

  /**
   * @deprecated since 12.0.3 use {@link #setDisplayName(String)} instead
   */
  @PublicAPI
  @Deprecated(since = "12.0.3", forRemoval = true)
  default void setDisplayNameTemplate(String displayNameTemplate)
  {
    // The template argument is stored as the display name as is, with no separate template kept.
    DeprecationLogger.deprecatedMethod(IRole.class, "setDisplayNameTemplate(String)").insteadUseMethod("setDisplayName(String)");
    // Routes through setDisplayName(String), so implementations need only that one setter.
    setDisplayName(displayNameTemplate);
  }

  /**
   * @param displayName a display name of this role. Never null but might be empty.
   */
  @PublicAPI
  void setDisplayName(String displayName);

  /**
   * Sets a property and its value for this role.
   * 
   * @param propertyName the name of the property, not null
   * @param value the value of the property, not null.
   */
  @PublicAPI
  void setProperty(String propertyName, String value);

  /**
   * Gets a properties value for a property defined by the given name.
   * 
   * @param propertyName the property name of which the value should be retuned
   * @return the value of the property or null if no such property exists for the role
   * @see #getAllPropertyNames()
   */
  @PublicAPI
  String getProperty(String propertyName);

  /**
   * Remove a property from this role.<br>
   * 
   * @param propertyName the name of the property to remove, not null
   * @return the removed property value
   */
  @PublicAPI
  String removeProperty(String propertyName);

  /**
   * The names of all defined {@link #setProperty(String, String) properties}.
   * 
   * @return the names of all defined properties
   * @see #getProperty(String)
   */
  @PublicAPI
  List<String> getAllPropertyNames();
    
  /**
   * Adds another role which will be a member of this role.
   *
   * @param role the new member of this role.
   */
  @PublicAPI
  void addRoleMember(IRole role);

  /**
   * Lists all direct role members of this role.
   *
   * @return the direct role members of this role.
   */
  @PublicAPI
  List<IRole> getRoleMembers();

  /**
   * Remove a role as direct member of this role.
   * @param role
   */
  @PublicAPI
  void removeRoleMember(IRole role);

  /**
   * @return the list of all direct member roles of this role, or an empty list if no role members.
   */
  @PublicAPI
  List<IRole> getRoles();

  /**
   * @return the list of all member roles of this role including its sub roles, or an empty list if no role members.
   */
  List<IRole> getAllRoles();

  /**
   * Whether or not this role is a dynamic role which is created at runtime.<br>
   * Such a role is typically defined in a external authorization system like LDAP or similar.<br>
   * 
   * @return true if this is a dynamic role, otherwise false.
   */
  @PublicAPI
  boolean isDynamic();
  
  
  /**
   * @param name the name of the role to change. Not null and not empty
   */
  @PublicAPI
  void setName(String name);
}
