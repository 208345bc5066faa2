package ch.veltavan.ivy.application.restricted;

import java.util.Map;

/**
 * Manager for application wide environment specific variables.
 * Every application has to have a default value. Additionally it is possible to override the
 * default value in a specified environment.
 */
@Deprecated(since = "9.2", forRemoval = true)
public interface IDefaultGlobalVariable extends IGlobalVariable
{
  /**
   * Creates an new environment specific value for this global variable.
   * @param environment the environment name.
   * @param value the environment specific value.
   * @param description the description of this environment specific value.
   * @return the newly created environment specific global variable or the existing environment 
   * configuration if an environment specific configuration for this environment already exists. 
   */
  @Deprecated(since = "9.2", forRemoval = true)
  IGlobalVariable createEnvironmentConfiguration(String environment, String value,
          String description);
  
  /**
   * Finds a defined environment specific value.
   * @param environment the environment name.
   * @return the environment specific global variable or null if there are no environment 
   * specific value for this environment.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  IGlobalVariable findEnvironmentConfiguration(String environment);
  
  /**
   * Deletes a defined environment specific value.
   * @param environment the environment name.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  void deleteEnvirommentConfiguration(String environment);

  
  /**
   * Gets all environment specific configurations for this global variable.
   * @return the environment specific configurations mapped to their environment name.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  Map<String, IGlobalVariable> getEnvironmentConfigurations();
}
