/*
 * Command that drops the configured system database using admin credentials given on the command
 * line. It first tests the configured connection. An unreachable server is an error, and a
 * reachable server without the database is reported and left alone. Otherwise it reads the
 * database name, writes the admin user and password into the connection config, and has a
 * DatabaseServer built from that config drop the database synchronously.
 */
package ch.veltavan.ivy.server.configuration.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * A {@link CommandLine} based command. drops the configured system database
 * 
 *
 */
@Command(
  name = DropDbCommand.NAME,
  description = "Drops the configured system database!",
  footer = DropDbCommand.SIMPLE_CLI,
  sortOptions = false
)
public class DropDbCommand extends AbstractDbCommand
{
  public static final String NAME = "drop-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME + " <db-admin-user> <db-admin-password>";
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;

  /**
   * Both positions are required. The connection test below still runs with the configured user,
   * and these credentials are only applied for the drop.
   */
  @Parameters(
    index = "0",
    paramLabel = "db-admin-user",
    description = "Database admin user for dropping the database")
  String user;

  @Parameters(
    index = "1",
    paramLabel = "db-admin-password",
    description = "Database admin user password ")
  String password;

  @Override
  protected void executeCommand() throws Exception
  {
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    ConnectionTestResult result = ConnectionTester.testConnection(dbConnectionConfig);

    if(!result.isConnectedToServerOrDatabase())
    {
      throw new IllegalStateException("Could not connect to database '" + dbConnectionConfig.getConnectionUrl() + "'. "
          + result.getConnectionState().getLabel() + ".");
    }
    // Reaching the server without the database is not an error: there is simply nothing to drop.
    if(result.isConnectedButDatabaseMissing())
    {
      printOutInfo("There is no system database '" + dbConnectionConfig.getConnectionUrl() + "'.");
      return;
    }
    // The name is read while the config still holds the configured credentials, before they are
    // replaced.
    String dbName = DatabaseUtil.getDatabaseName(dbConnectionConfig);
    // These setters change the config object obtained above, so the DatabaseServer created from it
    // connects as the admin user.
    dbConnectionConfig.setUserName(user);
    dbConnectionConfig.setPassword(password);
    DatabaseServer databaseServer = DatabaseServer.createInstance(dbConnectionConfig);
    databaseServer.dropDatabaseSync(dbName);
    printOutInfo("Database '"+ dbConnectionConfig.getConnectionUrl()+"' successfully dropped.");
  }
}
