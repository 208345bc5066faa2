/*
 * Drops the configured system database using separately given admin credentials. It first tests
 * the configured connection and fails if neither the server nor the database is reachable. When
 * the server answers but the database is absent, it ends with a message. Otherwise it drops the
 * database by name through a DatabaseServer built with the admin user.
 */
package ch.veltavan.ivy.engine.cli.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.engine.cli.command.EngineConfigCliCommand;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
        name = DropDbCommand.NAME,
        description = "Drops the configured system database!",
        footer = DropDbCommand.SIMPLE_CLI,
        sortOptions = false
)
public class DropDbCommand extends AbstractDbCommand
{
  public static final String NAME = "drop-db";
  public static final String FULL_NAME = EngineConfigCliCommand.NAME + " " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME + " <db-admin-user> <db-admin-password>";
  public static final String SIMPLE_CLI = CLI_PREFIX+SIMPLE_EXAMPLE;

  @Parameters(index = "0", paramLabel = "db-admin-user", description = "Database admin user for dropping the database")
  String user;

  @Parameters(index = "1", paramLabel = "db-admin-password", description = "Database admin user password ")
  String password;

  @Override
  protected void executeCommand() throws Exception
  {
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    ConnectionTestResult result = ConnectionTester.testConnection(dbConnectionConfig);
    if (!result.isConnectedToServerOrDatabase())
    {
      // The exception propagates out of call, so the run ends with an error instead of a normal
      // result.
      throw new IllegalStateException(
              "Could not connect to database '"+dbConnectionConfig.getConnectionUrl()+"'. "
              + result.getConnectionState().getLabel()+"."
      );
    }
    if (result.isConnectedButDatabaseMissing())
    {
      printOutInfo("There is no system database '" + dbConnectionConfig.getConnectionUrl() + "'.");      
      // A missing database is not an error; the command returns normally.
      return;
    }

    // The name is read while the config still holds the configured user; after that, the same
    // config object is switched to the admin credentials for the drop.
    String dbName = DatabaseUtil.getDatabaseName(dbConnectionConfig);
    dbConnectionConfig.setUserName(user);
    dbConnectionConfig.setPassword(password);
    
    DatabaseServer databaseServer = DatabaseServer.createInstance(dbConnectionConfig);
    databaseServer.dropDatabaseSync(dbName);
    printOutInfo("Database '" + dbConnectionConfig.getConnectionUrl() + "' successfully dropped.");
  }
}
