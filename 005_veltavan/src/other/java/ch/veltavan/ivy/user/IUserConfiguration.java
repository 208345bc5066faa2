package ch.veltavan.ivy.user;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.user.internal.ProjectUserConfigurationManager;
import ch.veltavan.ivy.user.model.User;

import java.util.List;
import java.util.Set;

/**
 * In memory representation of the Axon Ivy project users configuration file.
 */
public interface IUserConfiguration extends ISavableResourceDataModel
{

  /**
   * @return the users of this data model
   */
  Set<IUser> getUsers();
  
  /**
   * In the shown implementation this is the live backing list. Editing it directly does not mark
   * the model as changed.
   */
  List<User> users();
  
  /**
   * Replaces all users at once and marks the model as changed.
   */
  void users(List<User> users);

  /**
   * @param u user to add
   */
  void addUser(IUser u) throws InvalidUsernameException;

  /**
   * Adds a new user with the username given
   * @param username to create the new user with
   * @return the new created user
   * @throws InvalidUsernameException if there is already a user with this username
   */
  IUser addUser(String username) throws InvalidUsernameException;

  /**
   * Removes a user from the configuration
   * @param u the user
   */
  void removeUser(IUser u);

  /**
   * Removes a user from the configuration
   * @param username the username of the user to remove
   * @return the user that was removed from the configuration file or null, if no such existed.
   */
  IUser removeUser(String username);

  /**
   * @param username to check if already exists
   * @return true if a username exists
   */
  boolean checkUsernameExists(String username);

  /**
   * @return the first user configuration of the project or null, if there is none.
   */
  static IUserConfiguration of(ProjectModel project)
  {
    // Casts to the concrete manager to reach getDataModels. Returns null when the project has no
    // data model.
    return ((ProjectUserConfigurationManager)IUserConfigurationManager.instance()
            .getProjectDataModelFor(project)).getDataModels().findFirst().orElse(null);
  }
}
