package ch.veltavan.ivy.user;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.user.internal.ProjectUserConfigurationManager;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/**
 * Configure the list of users which are available for testing purposes in a specific project.
 */
public interface IUserConfiguration extends ISavableResourceDataModel
{
  /**
   * @return the list of all users.
   */
  Set<IUser> getUsers();

  /**
   * Add a valid user to the configuration.
   *
   * @param user
   *          which should be added.
   * @throws InvalidUsernameException
   *           if a provided username is invalid.
   */
  void addUser(IUser user) throws InvalidUsernameException;

  /**
   * Add a valid user to the configuration.
   *
   * @param username
   *          of the new user.
   * @return the new IUser in the User configuration.
   * @throws InvalidUsernameException
   *           if a provided username is invalid.
   */
  IUser addUser(String username) throws InvalidUsernameException;

  /**
   * Remove the user from the configuration by using the user object.
   *
   * @param user
   *          which should be removed from the current configuration.
   */
  void removeUser(IUser user);

  /**
   * Remove the user from the configuration.
   *
   * @param username
   *          which should be removed from the current configuration.
   * @return the removed user or null if there does not exists a user with the provided username.
   */
  IUser removeUser(String username);

  /**
   * Sort all users by their username.
   */
  void sortUsersByUsername();

  /**
   * Check if the user has already an entry for the provided username.
   *
   * @param username
   *          the name of the user which should be checked.
   * @return true if the provided username already exists.
   */
  boolean checkUsernameExists(String username);

  void exportConfiguration(Path outputZipFile) throws Exception;

  int importConfiguration(Path zipFile) throws Exception;

  List<String> getImportConflicts(Path zipFile) throws Exception;

  /**
   * Returns the first user model of the project, or null if the project has none. The cast
   * requires the provider to return a ProjectUserConfigurationManager for this project; any other
   * type throws ClassCastException. Which model counts as first depends on the iteration order of
   * the collection from getUserModels.
   */
  static IUserConfiguration of(Project project) {
    var userConfigurationManager =
            (ProjectUserConfigurationManager) IUserConfigurationManager.instance().getProjectDataModelFor(project);
    var userModels = userConfigurationManager.getUserModels();
    if (userModels.isEmpty()) {
      return null;
    }
    return userModels.iterator().next();
  }

}
