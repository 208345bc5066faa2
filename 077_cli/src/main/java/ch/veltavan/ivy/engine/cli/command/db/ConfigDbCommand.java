/*
 * Stores new system database connection settings. Picocli fills driver, URL, user, password and
 * extra properties from positional arguments, and executeCommand derives a new config from the
 * current one with these values and hands it to SystemDatabaseSetup to save. It then reports the
 * values with the password masked. The footer constants give ready examples for five database
 * types.
 */
package ch.veltavan.ivy.engine.cli.command.db;

import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.engine.cli.command.EngineConfigCliCommand;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;

import java.util.Map;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
        name = ConfigDbCommand.NAME,
        description = "Configures the connection to the system database",
        footer = {
          ConfigDbCommand.MYSQL_CLI,
          ConfigDbCommand.POSTGRES_CLI,
          ConfigDbCommand.MARIA_CLI,
          ConfigDbCommand.MSSQL_CLI,
          ConfigDbCommand.ORACLE_CLI,
        },
        sortOptions = false
)
public class ConfigDbCommand extends AbstractDbCommand
{
  public static final String NAME = "config-db";
  public static final String FULL_NAME = EngineConfigCliCommand.NAME + " " + NAME;

  public static final String MYSQL_EXAMPLE = FULL_NAME + " com.mysql.cj.jdbc.Driver jdbc:mysql://localhost:3306/<DbName> <user> <password>";
  public static final String MYSQL_CLI = CLI_PREFIX+MYSQL_EXAMPLE;

  public static final String POSTGRES_EXAMPLE = FULL_NAME + " org.postgresql.Driver jdbc:postgresql://localhost:5432/<DbName> <user> <password>";
  public static final String POSTGRES_CLI = CLI_PREFIX+POSTGRES_EXAMPLE;

  public static final String MARIA_EXAMPLE = FULL_NAME + " org.mariadb.jdbc.Driver jdbc:mariadb://localhost:3306/<DbName> <user> <password>";
  public static final String MARIA_CLI = CLI_PREFIX+MARIA_EXAMPLE;

  public static final String MSSQL_EXAMPLE = FULL_NAME + " com.microsoft.sqlserver.jdbc.SQLServerDriver jdbc:sqlserver://localhost:1433;DatabaseName=<DbName> <user> <password>";
  public static final String MSSQL_CLI = CLI_PREFIX+MSSQL_EXAMPLE;

  public static final String ORACLE_EXAMPLE = FULL_NAME + " oracle.jdbc.OracleDriver jdbc:oracle:thin:@localhost:1521:<OracleServiceId> <user> <password>";
  public static final String ORACLE_CLI = CLI_PREFIX+ORACLE_EXAMPLE;

  // Indexes 0 to 3 are required, so with fewer than four arguments picocli reports an error and
  // executeCommand does not run.
  @Parameters(index = "0", description = "Driver class name, e.g. 'com.mysql.cj.jdbc.Driver'")
  String driver;

  @Parameters(index = "1", description = "JDBC connection url, e.g. 'jdbc:mysql://localhost:3306/<DbName>'")
  String url;

  @Parameters(index = "2", description = "Database user name")
  String user;

  @Parameters(index = "3", description = "Database user password")
  String password;
  
  // Everything from the fifth argument on is collected here, and each argument is also split at
  // commas, so 'a=1,b=2 c=3' yields three 'key=value' entries.
  @Parameters(index = "4..*", description = "Additional properties, format 'key=value'", split = ",")
  String[] properties = new String[0];
  
  @Override
  protected void executeCommand() throws Exception
  {
    SystemDatabaseConfig oldSystemDbConfig = getSystemDbConfig();
    // The builder is seeded with the config read above and then given the values from the
    // arguments.
    SystemDatabaseConfig newSystemDbConfig = SystemDatabaseConfig.create(oldSystemDbConfig)
            .connectionUrl(url)
            .driverName(driver)
            .userName(user)
            .password(password)
            .properties(getProperties())
            .toSystemDatabaseConfig();    
    SystemDatabaseSetup.saveSystemDatabaseConfig(newSystemDbConfig);
    
    // The password is never echoed; the message shows a fixed mask instead.
    printOutInfo("Set the system database config in configuration/ivy.yaml to "+
            "(driver: '"+driver+
            "' connectionUrl: '"+url+
            "' user: '"+user+
            "' password: '******')");
  }

  // Delegates to toMap, so a key given twice throws while the builder chain runs, before anything
  // is saved.
  public Map<String, String> getProperties()
  {
    return toMap(properties);
  }
}
