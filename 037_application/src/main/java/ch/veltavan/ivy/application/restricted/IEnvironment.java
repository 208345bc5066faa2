package ch.veltavan.ivy.application.restricted;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents the environment of an application
 */
@PublicAPI(IvyScriptVisibility.HIDDEN)
@Deprecated(since="9.4", forRemoval=true)
public interface IEnvironment extends IAdaptable
{
  /**
   * The name of the default environment.
   */
  @Deprecated(since="9.4", forRemoval=true)
  public static final String DEFAULT_ENVIRONMENT_NAME = "Default";

  /**
   * @return the name of this environment
   */
  @Deprecated(since="9.4", forRemoval=true)
  public String getName();

  /**
   * @return the description of this environment
   */
  @Deprecated(since="9.3", forRemoval=true)
  public default String getDescription() {
    // Implementations without a description return an empty string, not null. Because the
    // setDescription default does nothing, both methods must be overridden together, or a
    // description that is set will not be read back.
    return "";
  }
  
  /**
   * @return true if this environment is the default one for all applications that have no configuration for it
   */
  @Deprecated(since="9.3", forRemoval=true)
  public boolean isDefault();
  
  /**
   * @param description the description of this environment
   */
  @Deprecated(since="9.3", forRemoval=true)
  public default void setDescription(String description) {
    // has no effect by default
  }

  /**
   * Gets all global variables in this environment.
   * @see IEnvironment#findGlobalVariable(String)
   * @return all global variables in this environment
   */
  @Deprecated(since="9.2", forRemoval=true)
  public List<IGlobalVariable> getGlobalVariables();

  /**
   * Finds a gloabl variable in this environment.
   * @param Name the global variables name
   * @return the global variable or null if not found
   */
  @Deprecated(since="9.2", forRemoval=true)
  public IGlobalVariable findGlobalVariable(String Name);

  /**
   * Creates a new global variable in this environment.
   * @param name name of the variable
   * @param value value of the variable
   * @param description description of the variable
   * @return the variable that has been created
   */
  @Deprecated(since="9.2", forRemoval=true)
  public IGlobalVariable createGlobalVariable(String name, String value, String description);

  /**
   * Deletes a global variable in this environment.
   * @param GVName name of the variable to delete
   */
  @Deprecated(since="9.2", forRemoval=true)
  public void deleteGlobalVariable(String GVName);
  
  /**
   * @return the application this environment belongs to.
   */
  @Deprecated(since="9.4", forRemoval=true)
  public IApplication getApplication();
  
  /**
   * @return the numbered id of this environment 
   */
  @Deprecated(since="9.3", forRemoval=true)
  public default long getId() {
    // -1 is the default for implementations that have no numbered id, so callers should treat -1
    // as "no id" rather than as a real key.
    return -1L;
  }

  /**
   * @return the numbered id of this environment in YAML.
   */
  @Deprecated(since="5", forRemoval=true)
  public default int getIdentifier() {
    // Returns an int, unlike getId, and uses the same -1 default to mean that no identifier is
    // available.
    return -1;
  }

  /**
   * every environment can be reconfigured with a custom business calendar
   * 
   * @return use this business calendar with all business calendar advantages
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since="9.4", forRemoval=true)
  public IDefaultBusinessCalendar getBusinessCalendar();

  /**
   * activate a custom business calendar for this environment.<p>
   * This calendar has precedence over the business calendar configured in a projects ivy.yaml file.
   * But it has no precedence over the business calendar configured in a currently running business process.
   * 
   * @param calendar
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since="9.4", forRemoval=true)
  public void setBusinessCalendar(IBusinessCalendar calendar);
}
