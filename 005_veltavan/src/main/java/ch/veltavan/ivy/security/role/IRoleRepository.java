package ch.veltavan.ivy.security.role;

import ch.veltavan.ivy.security.IRole;

import java.util.List;

/**
 * Gives access to the roles of a security context.
 */
public interface IRoleRepository {

  /**
   * Creates a role below the top level role.
   * @param name the name of the new role
   * @return the new role
   */
  IRole create(String name);

  /**
   * @param role the values of the new role
   * @return the new role
   */
  IRole create(NewRole role);

  /**
   * @param roleName the name of the role to delete
   */
  void delete(String roleName);

  /**
   * @param securityMemberId the security member id of the role
   * @return the role, or null if there is none with this id
   */
  IRole findById(String securityMemberId);

  /**
   * @param roleName the name of the role
   * @return the role, or null if there is none with this name
   */
  IRole find(String roleName);

  /**
   * @return the top level role, which all other roles are below
   */
  IRole topLevel();

  /**
   * @return all roles
   */
  List<IRole> all();

  /**
   * @return the roles that are not disabled
   */
  List<IRole> active();

  /**
   * @return the number of roles
   */
  int count();
}
