/*
 * Command that replaces the stored system database connection settings with a driver, URL, user,
 * password and optional extra properties given on the command line. Picocli fills the annotated
 * fields from the positional arguments before executeCommand runs. executeCommand builds a new
 * config seeded from the current one, overrides the connection values and saves it through
 * SystemDatabaseSetup. It then prints a summary with the password masked. The help footer shows
 * example invocations for MySQL, PostgreSQL, MariaDB, SQL Server and Oracle.
 */
package ch.veltavan.ivy.server.configuration.command.db;

import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseSetup;

import java.util.Map;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * A {@link CommandLine} based command. Sets up the configuration of the system
 * database to be used.
 * 
 *
 */
@Command(
  name = ConfigDbCommand.NAME,
  description = "Configures the connection to the system database",
  footer =
  {
    ConfigDbCommand.MYSQL_CLI,
    ConfigDbCommand.POSTGRES_CLI,
    ConfigDbCommand.MARIA_CLI,
    ConfigDbCommand.MSSQL_CLI,
    ConfigDbCommand.ORACLE_CLI
  },
  sortOptions = false
)
public class ConfigDbCommand extends AbstractDbCommand
{
  public static final String NAME = "config-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  // Each example is FULL_NAME followed by the four positional arguments in index order. The
  // matching *_CLI constant adds two leading spaces so the line is indented in the help footer.
  public static final String MYSQL_EXAMPLE = FULL_NAME + " com.mysql.cj.jdbc.Driver jdbc:mysql://localhost:3306/<DbName> <user> <password>";
  public static final String MYSQL_CLI = "  " + MYSQL_EXAMPLE;
  public static final String POSTGRES_EXAMPLE = FULL_NAME + " org.postgresql.Driver jdbc:postgresql://localhost:5432/<DbName> <user> <password>";
  public static final String POSTGRES_CLI = "  " + POSTGRES_EXAMPLE;
  public static final String MARIA_EXAMPLE = FULL_NAME + " org.mariadb.jdbc.Driver jdbc:mariadb://localhost:3306/<DbName> <user> <password>";
  public static final String MARIA_CLI = "  " + MARIA_EXAMPLE;
  public static final String MSSQL_EXAMPLE = FULL_NAME + " com.microsoft.sqlserver.jdbc.SQLServerDriver jdbc:sqlserver://localhost:1433;DatabaseName=<DbName> <user> <password>";
  public static final String MSSQL_CLI = "  " + MSSQL_EXAMPLE;
  public static final String ORACLE_EXAMPLE = FULL_NAME + " oracle.jdbc.OracleDriver jdbc:oracle:thin:@localhost:1521:<OracleServiceId> <user> <password>";
  public static final String ORACLE_CLI = "  " + ORACLE_EXAMPLE;

  // Positions 0 to 3 declare no arity, so picocli treats each as a single required value and the
  // command only runs when all four are given.
  @Parameters(index = "0", description = "Driver class name, e.g. 'com.mysql.cj.jdbc.Driver'")
  String driver;

  @Parameters(index = "1", description = "JDBC connection url, e.g. 'jdbc:mysql://localhost:3306/<DbName>'")
  String url;

  @Parameters(index = "2", description = "Database user name")
  String user;

  @Parameters(index = "3", description = "Database user password")
  String password;

  // Takes everything from position 4 onward, and each argument is also split on commas. For
  // example, 'a=1,b=2 c=3' yields three entries. The empty-array default keeps the field non-null
  // when no extra properties are passed.
  @Parameters(index = "4..*", description = "Additional properties, format 'key=value'", split = ",")
  String[] properties = new String[0];

  @Override
  protected void executeCommand() throws Exception
  {
    SystemDatabaseConfig oldSystemDbConfig = getSystemDbConfig();
    // The builder is seeded with the currently configured config, and only the five values set
    // below come from the command line.
    SystemDatabaseConfig newSystemDbConfig = SystemDatabaseConfig.create(oldSystemDbConfig)
      .connectionUrl(url)
      .driverName(driver)
      .userName(user)
      .password(password)
      .properties(getProperties())
      .toSystemDatabaseConfig();
    SystemDatabaseSetup.saveSystemDatabaseConfig(newSystemDbConfig);
    // Driver, URL and user are echoed exactly as given, but the password is replaced by asterisks
    // so it never reaches the console.
    printOutInfo(
      "Set the system database config in configuration/ivy.yaml to " +
      "(driver: '" + driver + "' " +
      "connectionUrl: '" + url + "' " +
      "user: '" + user + "' " +
      "password: '******')");
  }

  // Turns the collected 'key=value' strings into a map via the inherited toMap.
  public Map<String, String> getProperties()
  {
    return toMap(this.properties);
  }
}
