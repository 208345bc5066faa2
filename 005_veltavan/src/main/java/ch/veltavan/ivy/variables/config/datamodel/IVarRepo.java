package ch.veltavan.ivy.variables.config.datamodel;

import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectKey;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVar;

import java.util.List;
import java.util.Optional;

/**
 * The runtime model of variables within a ivy project.
 * A project can have variable folders and sub folders.
 * <p>
 * Offers API to read and manipulate variable information from the meta perspective.
 */
public interface IVarRepo
{
  /**
   * Obtains the read only variable structure of this project.
   * Modifications to the model are not reflected to the project variables.
   * @return all variables of this project
   */
  public List<ProjectVar> variables();

  /**
   * Obtains the list of all keys that are set in this variable configuration.
   * This can be interesting to e.g. directly edit comments close to the keys.
   *
   * @return list of keys from this configuration
   */
  public List<ProjectKey> keys();

  /**
   * Finds a {@link ProjectVar} with the given fully qualified name. syntax: "&lt;folders + name&gt;"
   *
   * @param fullname of the variable to find
   * @return {@link Optional} the variable if found
   */
  public Optional<ProjectVar> find(String fullname);

  /**
   * Adds the given variable to the structure. The path of the variable
   * will be used to determine the list where to add this variable.
   * <p>
   * Please ensure that you do not override any existing variable you have not seen! Please use
   * {@link #find(String)} to check that no other variable is in your way!
   *
   * @param variable that should be added
   * @throws IllegalArgumentException if a variable with the same name already exists.
   */
  public void add(ProjectVar variable);

  /**
   * Removes a project variable on the server defined by its full name: Example 'config.db.password'.
   * The name is case sensitive and requires the full path. If the variable
   * doesnt exist it will return false, if it was successfully removed then true.
   *
   * @param fullname that should be removed
   * @return true if successfully removed else false
   */
  public boolean remove(String fullname);

  /**
   * Removes a project variable on the server. The absolute fullname on the server defines the var: Example
   * '&lt;folder path&gt; + . + &lt;name&gt;'.
   * <p>
   * Please make sure to use the exact instance of the project variable with your changes. You cannot add an equals variable,
   * because these are meta wrappers that do not matter any more.
   * <p>
   * If the variable is not found this operation fails with an {@link IllegalArgumentException}.
   *
   * @param variable variable to change
   * @throws IllegalArgumentException when the variable does not exist
   */
  public void remove(ProjectVar variable);

  /**
   * Update the project variable on the server. The absolute fullname defines the variable: Example 'config.db.password'
   * <p>
   * Please make sure to use the exact instance of the project variable with your changes. You cannot add an equals variable,
   * because these are meta wrappers that do not matter any more.
   * <p>
   * If the variable is not found this operation fails with an {@link IllegalArgumentException}.
   *
   * @param variable variable to change
   * @throws IllegalArgumentException when the variable does not exist
   */
  public void update(ProjectVar variable);

}
