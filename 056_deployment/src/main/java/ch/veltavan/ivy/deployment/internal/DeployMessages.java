/*
 * Builds the log lines of a configuration deployment from two words set at construction: the
 * configuration type and the name of its value. Each method fills a MessageFormat pattern, in
 * which a doubled quote prints one quote, so names and values appear quoted. Messages that begin a
 * sentence use the capitalized type, and plurals are formed by appending "s" to the type.
 */
package ch.veltavan.ivy.deployment.internal;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class DeployMessages
{
  public static final String NEW_LINE = "\r\n";
  private String configType;
  private String configValueType;
  private String configTypeCapitalized;

  /**
   * Same as <code>DeployMessages(configType, "configuration")</code>
   */
  public DeployMessages(String configType)
  {
    this(configType, "configuration");
  }

  /**
   * @param configType
   *          singular name of the configuration, used just in logs
   * @param configValueType
   *          name of the value of the configuration, used just in logs
   */
  public DeployMessages(String configType, String configValueType)
  {
    this.configType = configType;
    // Computed once for the messages whose first word is the type, e.g. "variable" becomes
    // "Variable".
    this.configTypeCapitalized = StringUtils.capitalize(configType);
    this.configValueType = configValueType;
  }

  public String deploy()
  {
    // With configType "variable" this yields "Deploying variables ...".
    return MessageFormat.format("Deploying {0}s ...", configType);
  }

  public String createConfig(String configName, Object configValue)
  {
    // Uses the lowercase type because the line starts with "Creating". MessageFormat formats a
    // Number value with the default locale, so 1234 may print as "1,234".
    return MessageFormat.format("- Creating {0} ''{1}'' with {2} ''{3}''.", configType, configName,
            configValueType, configValue);
  }

  public String createEnvironmentConfig(String configName, String environment, Object configValue)
  {
    return MessageFormat.format("- Creating {0} ''{1}'' for environment ''{2}'' with {3} ''{4}''.",
            configType, configName, environment, configValueType, configValue);
  }

  public String overwriteExistingConfig(String configName, Object oldConfigValue, Object newConfigValue)
  {
    // {2} appears twice, so the value type names both the old and the new value, e.g. "- Variable
    // 'x' already exists. Overwriting existing value '1' with value '2' from project."
    return MessageFormat.format("- {0} ''{1}'' already exists. Overwriting existing {2} ''{3}'' with {2} ''{4}'' from project.",
            configTypeCapitalized, configName, configValueType, oldConfigValue, newConfigValue);
  }

  public String overwriteExistingEnvironmentConfig(String configName, String environment, Object oldConfigValue,
          Object newConfigValue)
  {
    return MessageFormat.format("- {0} ''{1}'' for environment ''{2}'' already exists. Overwriting existing {3} ''{4}'' with {3} ''{5}'' from project.",
            configTypeCapitalized, configName, environment, configValueType, oldConfigValue, newConfigValue);
  }

  public String keepExistingConfig(String configName, Object keepConfigValue, Object ignoringConfigValue)
  {
    return MessageFormat.format("- {0} ''{1}'' already exists. Keeping existing {2} ''{3}''. Ignoring {2} ''{4}'' from project.",
            configTypeCapitalized, configName, configValueType, keepConfigValue, ignoringConfigValue);
  }

  public String keepExistingEnvironmentConfig(String configName, String environment, Object keepConfigValue,
          Object ignoringConfigValue)
  {
    return MessageFormat.format("- {0} ''{1}'' for environment ''{2}'' already exists. Keeping existing {3} ''{4}''. Ignoring {3} ''{5}'' from project.",
            configTypeCapitalized, configName, environment, configValueType, keepConfigValue, ignoringConfigValue);
  }

  public String configUpToDate(String configName)
  {
    return MessageFormat.format("- {0} ''{1}'' is up to date.", configTypeCapitalized, configName);
  }

  public String environmentConfigUpToDate(String configName, String environment)
  {
    return MessageFormat.format("- {0} ''{1}'' for environment ''{2}'' is up to date.",
            configTypeCapitalized, configName, environment);
  }

  public String environmentMissing(String configName, String environment)
  {
    // The environment {2} is used twice, both as the target and as the missing environment.
    return MessageFormat.format("- Could not deploy {0} ''{1}'' for environment ''{2}'', because environment ''{2}'' does not exist.",
            configType, configName, environment);
  }

  public String successful(int numberOfConfigurations)
  {
    // The choice pattern picks the text by count: 0 gives "No variables to deploy.", 1 gives
    // "Successful deployed one variable.", and 3 gives "Successful deployed 3 variables.". Each
    // ends with CRLF, and a negative count falls to the first choice.
    return MessageFormat.format(
            "{0,choice,0#No {1}s to deploy|1#Successful deployed one {1}|1<Successful deployed {0,number,integer} {1}s}.\r\n",
            numberOfConfigurations,
            configType);
  }

}
