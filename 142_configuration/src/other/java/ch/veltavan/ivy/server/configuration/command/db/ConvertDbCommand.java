/*
 * Command that brings the configured system database up to the current schema version. It tests
 * the connection once and acts on that single result. A database not reported as connected and
 * existing is an error pointing to create-db. A current one is reported and left alone, and a
 * newer one is an error. Anything else is converted in place by a SystemDatabaseConverter.
 */
package ch.veltavan.ivy.server.configuration.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseConverter;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseSetup;

import picocli.CommandLine;
import picocli.CommandLine.Command;

/**
 * A {@link CommandLine} based command. Converts the system database to latest
 * version
 * 
 *
 */
@Command(
  name = ConvertDbCommand.NAME,
  description = "Converts the system database to the newest version",
  footer = ConvertDbCommand.SIMPLE_EXAMPLE,
  sortOptions = false
)
public class ConvertDbCommand extends AbstractDbCommand
{
  public static final String NAME = "convert-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;

  @Override
  protected void executeCommand() throws Exception
  {
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    ConnectionTestResult result = ConnectionTester.testConnection(dbConnectionConfig);
    String message = "System database (" + dbConnectionConfig.getConnectionUrl() + ")";
    // The order of the checks matters: existence is tested first, so the success and too-new
    // checks below only ever see a connected, existing database.
    if(!result.isConnectedAndDatabaseExists())
    {
      throw new IllegalStateException(message + " does not exists. Needs to be created first with command " + CreateDbCommand.NAME);
    }
    if(result.isSuccessful())
    {
      printOutInfo(message + " has already the current version '" + 116 + "'");
      return;
    }
    if(result.isConnectedButTooNew())
    {
      throw new IllegalStateException(message + " was created with a newer version of the " + appName());
    }

    printOutInfo("Convert system database from version '" + result.getVersionNumber() + "' to '" + 116 + "'");
    // The converter gets its own SystemDatabaseSetup built from the same connection config that
    // was just tested.
    SystemDatabaseConverter converter = new SystemDatabaseSetup(dbConnectionConfig).createConverter();
    converter.execute();
  }

  /**
   * Product name used in messages, taken from the Advisor singleton.
   */
  private static String appName()
  {
    return Advisor.instance().getProductName();
  }
}
