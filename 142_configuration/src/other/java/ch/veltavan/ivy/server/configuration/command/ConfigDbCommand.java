/*
 * Picocli command that writes the system database connection into the server configuration file.
 * Driver, URL, user and password are required positional arguments, and any further arguments are
 * key=value properties. The stored connection config is loaded and its four fields are overwritten
 * with the given values. The new properties are added, then the result goes back into
 * Configuration and the file is saved.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.configuration.Configuration;

import java.util.Map;

import picocli.CommandLine;

@CommandLine.Command(
        name = ConfigDbCommand.FULL_NAME,
        description = "Configures the connection to the system database",
        footer = {ConfigDbCommand.MYSQL_CLI, ConfigDbCommand.POSTGRES_CLI, ConfigDbCommand.ORACLE_CLI},
        sortOptions = false)
public class ConfigDbCommand extends AbstractCommand
{
  public static final String NAME = "config-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;

  private static final String MYSQL_URL = "jdbc:mysql://localhost:3306/<DbName>";
  public static final String MYSQL_EXAMPLE = FULL_NAME + " com.mysql.jdbc.Driver " + MYSQL_URL + " <user> <password>";
  public static final String MYSQL_CLI = "  " + MYSQL_EXAMPLE;

  private static final String POSTGRES_URL = "jdbc:postgresql://localhost:5432/<DbName>";
  public static final String POSTGRES_EXAMPLE = FULL_NAME + " org.postgresql.Driver " + POSTGRES_URL + " <user> <password>";
  public static final String POSTGRES_CLI = "  " + POSTGRES_EXAMPLE;

  private static final String ORACLE_URL = "jdbc:oracle:thin:@localhost:1521:<OracleServiceId>";
  public static final String ORACLE_EXAMPLE = FULL_NAME + " oracle.jdbc.OracleDriver " + ORACLE_URL + " <user> <password>";
  public static final String ORACLE_CLI = "  " + ORACLE_EXAMPLE;


  @CommandLine.Parameters(index = "0", description = "Driver class name, e.g. 'com.mysql.jdbc.Driver'")
  String driver;
  @CommandLine.Parameters(index = "1", description = "JDBC connection url, e.g. '" + MYSQL_URL + "'")
  String url;
  @CommandLine.Parameters(index = "2", description = "Database user name")
  String user;
  @CommandLine.Parameters(index = "3", description = "Database user password")
  String password;
  // Every argument from the fifth one on is split at commas, e.g. "a=1,b=2 c=3" gives three
  // entries; when none are given the array stays empty.
  @CommandLine.Parameters(index = "4..*", description = "Additional properties, format 'key=value'", split = ",")
  String[] properties = new String[0];

  @Override
  void executeCommand() throws Exception
  {
    configureSystemDatabase(driver, url, user, password, getProperties());
  }

  private static void configureSystemDatabase(String driver, String url, String user, String password, Map<String, String> properties) throws Exception
  {
    Configuration configuration = getConfiguration();
    // Starting from the stored config keeps the properties already stored there, and the ones
    // given on the command line are set on top of them.
    DatabaseConnectionConfiguration dbConnectionConfig = configuration.getSystemDatabaseConnectionConfiguration();
    dbConnectionConfig.setDriverName(driver);
    dbConnectionConfig.setConnectionUrl(url);
    dbConnectionConfig.setUserName(user);
    dbConnectionConfig.setPassword(password);
    for (Map.Entry<String, String> entry : properties.entrySet())
    {
      dbConnectionConfig.setProperty(entry.getKey(), entry.getValue());
    }
    // Configuration rebuilds its XML model from this object, encrypting the password and reading
    // the auto-convert flag from the config.
    configuration.setSystemDatabaseConnectionConfiguration(dbConnectionConfig);
    // The file is written only here; without this call the change stays in memory.
    configuration.saveConfiguration();

    // The password is masked so the clear text never reaches the console output.
    System.out.println("Set the system database config in configuration/serverconfig.xml to (" +
            "driver: '" + driver + "' " +
            "connectionUrl: '" + url + "' " +
            "user: '" + user + "' " +
            "password: '******')");
  }

  public String getDriver()
  {
    return driver;
  }

  public String getUrl()
  {
    return url;
  }

  public String getUser()
  {
    return user;
  }

  public String getPassword()
  {
    return password;
  }

  // Builds the map from the raw argument strings on every call.
  public Map<String, String> getProperties()
  {
    return toMap(properties);
  }
}
