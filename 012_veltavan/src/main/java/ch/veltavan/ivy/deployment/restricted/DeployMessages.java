package ch.veltavan.ivy.deployment.restricted;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class that creates messages for the deployment.
 */
public class DeployMessages {

  private String configType;
  private String configTypeCapitalized;
  private String configValueType;

  /**
   * Windows-style line ending appended by successful(). Callers concatenating messages rely on it
   * ending the line.
   */
  public static final String NEW_LINE = "\r\n";

  /**
   * Creates a new instance.
   * <p>
   * By default, <em>configuration</em> is used to describe the used value type of the configured type.
   *
   * @param configType the name of the configuration type, e.g. <em>web service</em>
   */
  public DeployMessages(String configType) {
    this(configType, "configuration");
  }

  /**
   * Creates a new instance.
   *
   * @param configType the name of the configuration type, e.g. <em>web service</em>
   * @param configValueType the used type for the configuration value, e.g. <em>url</em>
   */
  public DeployMessages(String configType, String configValueType) {
    this.configType = configType;
    // Used at the start of sentences, so "web service" becomes "Web service".
    // StringUtils.capitalize changes only the first character and returns null for null.
    this.configTypeCapitalized = StringUtils.capitalize(configType);
    this.configValueType = configValueType;
  }

  /**
   * The message of the starting deployment.
   *
   * @return the message of the start
   */
  public String deploy() {
    // Plural is formed by appending "s", e.g. "Deploying web services ...".
    return MessageFormat.format("Deploying {0}s ...", configType);
  }

  /**
   * The message of creating the new configuration during the deployent.
   *
   * @param configName the name of the created configuration
   * @param configValue the value of the created configuration
   * @return the create config message
   */
  public String createConfig(String configName, Object configValue) {
    // In MessageFormat, the doubled apostrophes print a single quote around the value. A lone
    // apostrophe would start a quoted section and suppress the placeholders. Number values are
    // formatted with the default locale, so 1234 may print as "1,234".
    return MessageFormat.format("- Creating {0} ''{1}'' with {2} ''{3}''.", configType, configName, configValueType,
            configValue);
  }

  /**
   * The message of creating a new environment configuration.
   *
   * @param configName the name of the created configuration
   * @param environment the environment in which the configuration will be created
   * @param configValue the value of the created configuration
   * @return the create environment config message
   */
  public String createEnvironmentConfig(String configName, String environment, Object configValue) {
    return MessageFormat.format("- Creating {0} ''{1}'' for environment ''{2}'' with {3} ''{4}''.", configType,
            configName, environment, configValueType, configValue);
  }

  /**
   * The message of overwriting an existing configuration during the deployment.
   *
   * @param configName the name of the overwritten configuration
   * @param oldConfigValue the old value of the existing configuration
   * @param newConfigValue the new value of the overwritten configuration
   * @return the overwrite config message
   */
  public String overwriteExistingConfig(String configName, Object oldConfigValue, Object newConfigValue) {
    // {2} appears twice so the value type names both the old and the new value, e.g. "Overwriting
    // existing url 'a' with url 'b' from project."
    return MessageFormat.format(
            "- {0} ''{1}'' already exists. Overwriting existing {2} ''{3}'' with {2} ''{4}'' from project.",
            configTypeCapitalized, configName, configValueType, oldConfigValue, newConfigValue);
  }

  /**
   * The message of overwriting an existing environment configuration during the deployment.
   *
   * @param configName the name of the overwritten configuration
   * @param environment the environment for which the configuration is overwritten
   * @param oldConfigValue the old value of the existing configuration
   * @param newConfigValue the new value of the overwritten configuration
   * @return the overwrite environment config message
   */
  public String overwriteExistingEnvironmentConfig(String configName, String environment, Object oldConfigValue,
          Object newConfigValue) {
    return MessageFormat.format(
            "- {0} ''{1}'' for environment ''{2}'' already exists. Overwriting existing {3} ''{4}'' with {3} ''{5}'' from project.",
            configTypeCapitalized, configName, environment, configValueType, oldConfigValue, newConfigValue);
  }

  /**
   * The message of keeping an existing configuration during the deployment.
   *
   * @param configName the name of the kept configuration
   * @param keepConfigValue the value of the kept configuration
   * @param ignoringConfigValue the value of the kept configuration from the project that will be ignored
   * @return the keep config message
   */
  public String keepExistingConfig(String configName, Object keepConfigValue, Object ignoringConfigValue) {
    return MessageFormat.format(
            "- {0} ''{1}'' already exists. Keeping existing {2} ''{3}''. Ignoring {2} ''{4}'' from project.",
            configTypeCapitalized, configName, configValueType, keepConfigValue, ignoringConfigValue);
  }

  /**
   * The message of keeping an existing environment configuration during the deployment.
   *
   * @param configName the name of the kept configuration
   * @param environment the environment for which the configuration is kept
   * @param keepConfigValue the value of the kept configuration
   * @param ignoringConfigValue the value of the kept configuration from the project that will be ignored
   * @return the keep environment config message
   */
  public String keepExistingEnvironmentConfig(String configName, String environment, Object keepConfigValue,
          Object ignoringConfigValue) {
    return MessageFormat.format(
            "- {0} ''{1}'' for environment ''{2}'' already exists. "
                    + "Keeping existing {3} ''{4}''. Ignoring {3} ''{5}'' from project.",
            configTypeCapitalized, configName, environment, configValueType, keepConfigValue, ignoringConfigValue);
  }

  /**
   * A message, that a configuration is up to date.
   * <p>
   * The message is displayed in the case, that the project contains a configuration that is already set up in the
   * system.
   *
   * @param configName the name of the configuration
   * @return the configuration is up to date message
   */
  public String configUpToDate(String configName) {
    return MessageFormat.format("- {0} ''{1}'' is up to date.", configTypeCapitalized, configName);
  }

  /**
   * A message, that an environment configuration is up to date.
   * <p>
   * The message is displayed in the case, that the project contains a configuration that is already set up for a
   * specific environment in the system.
   *
   * @param configName the name of the configuration
   * @param environment the environment for which the configuration is up to date
   * @return the environment configuration is up to date message
   */
  public String environmentConfigUpToDate(String configName, String environment) {
    return MessageFormat.format("- {0} ''{1}'' for environment ''{2}'' is up to date.", configTypeCapitalized,
            configName, environment);
  }

  /**
   * A message, that an environment configuration cannot be deployed.
   * <p>
   * The message is displayed in the case, that the environment does not exist and the configuration cannot be
   * deployed.
   *
   * @param configName the name of the configuration
   * @param environment the environment for which the configuration cannot be deployed because it does not exist
   * @return the environment missing message
   */
  public String environmentMissing(String configName, String environment) {
    // {2} is reused so the environment name appears in both clauses.
    return MessageFormat.format(
            "- Could not deploy {0} ''{1}'' for environment ''{2}'', because environment ''{2}'' does not exist.",
            configType, configName, environment);
  }

  /**
   * A message that the overall deployment was successful.
   * <p>
   * The message prints out the succesful deployed count and the configuration name. For example, if the conig name is
   * <em>web service</em> and count is 4, then the message is <em>Successful deployed 4 web services.</em>.
   * </p>
   * <p>
   * The message ends with a new line.
   * </p>
   *
   * @param numberOfConfigurations the number of succesful deployed configurations
   * @return the successful deployment message
   */
  public String successful(int numberOfConfigurations) {
    // The choice picks the wording by count, and the type name is pluralised by appending "s".
    // With "web service": 0 gives "No web services to deploy.", 1 gives "Successful deployed one
    // web service.", and 4 gives "Successful deployed 4 web services.". Each result ends with
    // NEW_LINE.
    return MessageFormat.format(
            "{0,choice,0#No {1}s to deploy|1#Successful deployed one {1}|1<Successful deployed {0,number,integer} {1}s}."
                    + NEW_LINE,
            numberOfConfigurations, configType);
  }

}
