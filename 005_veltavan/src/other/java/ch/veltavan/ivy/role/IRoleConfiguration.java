package ch.veltavan.ivy.role;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.role.model.Role;

import java.util.List;

/**
 * Represents the data model holding all roles.
 */
public interface IRoleConfiguration extends ISavableResourceDataModel {

  /**
   * Providing direct access to the model object behind the configuration model
   * @return the read and writable model
   */
  List<Role> getRoles();

  /**
   * Updates the model of the configuration
   * @param roles - the new model
   */
  void setRoles(List<Role> roles);
  
  /**
   * The root role.
   *
   * @return the root role
   */
  IRole getRootRole();
  
  /**
   * Searches after a {@link IRole} with given identifier.
   *
   * @param identifier
   * @return the {IRole} if found, else null
   */
  IRole findRole(String identifier);
  
  /**
   * Checks if a {@link IRole} with the given identifier exists.
   *
   * @param identifier
   * @return true if found
   */
  boolean checkRoleExists(String identifier);
  
  /**
   * Adds a new role to this roleConfiguration. The display name of the role is equal to the name.
   * Please make sure to {@link IRoleConfigurationManager#flush(IProjectDataModel)} to reflect the changes.
   *
   * @param name
   * @return a new instance of a {@link IRole}
   */
  IRole createNewRole(String name);
}
