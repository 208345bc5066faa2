package ch.veltavan.ivy.role;

import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

/**
 * Represents a single role.
 */
public interface IRole {

  /**
   * The internal identifier of the user role
   *
   * @return the identifier of the role
   * @throws NullPointerException if not set
   */
  String getIdentifier();

  /**
   * Sets the internal identifier of the user role, overriding the current one.
   * The identifier should not contain spaces/spaces will be removed.
   *
   * @param identifier
   */
  void setIdentifier(String identifier);

  /**
   * The display name of the user role, used in the administration.
   *
   * @return the display name of the role
   */
  String getDisplayName();

  /**
   * Sets the display name of the user role.
   *
   * @param displayName
   */
  void setDisplayName(String displayName);

  /**
   * The available sub roles of the current user role.
   *
   * @return the available sub roles, modifiable
   */
  List<IRole> getSubRoles();

  /**
   * Adds a sub role to this role.
   *
   * @param subRole
   */
  void addSubRole(IRole subRole);

  /**
   * Removes a sub role of this role.
   *
   * @param subRole
   */
  void removeSubRole(IRole subRole);

  /**
   * The available sub roles of the current user role.
   *
   * @return amount of sub roles
   */
  int getSubRolesCount();

  /**
   * The available sub roles of the current user role recursively.
   *
   * @return amount of sub roles
   */
  int getSubRolesCountRecursive();

  /**
   * The parent role of this role.
   *
   * @return the parent role, may be null if unset
   */
  IRole getParentRole();

  /**
   * The project context used during creation.
   *
   * @return the project of this user role
   */
  ProjectModel project();

  /**
   * The {RoleConfiguration} containing this role.
   *
   * @return the {RoleConfiguration} containing this role
   */
  IRoleConfiguration getRoleConfigurationModel();

  /**
   * Adds a new role member to this user role.
   *
   * @param member
   */
  void addRoleMember(String member);

  /**
   * Adds a new role member to this user role at a specified index.
   *
   * @param role
   * @param index
   * @throws IndexOutOfBoundsException if index is out of bounds
   */
  void addRoleMember(String role, int index);

  /**
   * Retrieves the roles assigned to this node as role members.
   *
   * @return the roles assigned as role members
   */
  List<IRole> getRoleMembers();

  /**
   * Removes a role member to this user role.
   *
   * @param member
   */
  void removeRoleMember(String member);

  /**
   * Retrieves the sub-roles and the member roles of this role.
   *
   * @return all sub and member roles of this role
   */
  List<IRole> getChildRoles();

  /**
   * Checks if this role or one of its sub roles, recursively, has the given identifier.
   *
   * @param roleIdentifier
   * @return true if found
   */
  default boolean exists(String roleIdentifier) {
    // getIdentifier throws NullPointerException when no identifier is set, so every role visited
    // must have one. The comparison is case-sensitive, and a null argument never matches.
    if (getIdentifier().equals(roleIdentifier)) {
      return true;
    }
    // Depth-first search that stops at the first match. A miss walks the entire sub role tree
    // below this role.
    for (IRole subRole : getSubRoles()) {
      if (subRole.exists(roleIdentifier)) {
        return true;
      }
    }
    return false;
  }

}
