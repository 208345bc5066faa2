/*
 * Command that blocks until the configured system database server can be reached or the timeout
 * runs out. It hands the connection config and timeout to ConnectionTester.waitForDbServer. It
 * fails only if the result shows no connection to either the server or the database, and on
 * success it prints nothing.
 */
package ch.veltavan.ivy.server.configuration.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * A {@link CommandLine} based command. Waits for the system database to be available
 * 
 *
 */
@Command(
  name = WaitForDbServerCommand.NAME,
  description = "Wait on the availability on the system database server",
  footer =
  {
          WaitForDbServerCommand.SIMPLE_CLI,
          WaitForDbServerCommand.FULL_CLI
  },
  sortOptions = false
)
public class WaitForDbServerCommand extends AbstractDbCommand
{
  public static final String NAME = "wait-for-db-server";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;
  public static final String FULL_EXAMPLE = FULL_NAME + " <seconds>";
  public static final String FULL_CLI = "  " + FULL_EXAMPLE;

  // Optional single argument; when it is omitted, picocli leaves the default of 60. The failure
  // message treats the value as seconds.
  @Parameters(
    index = "0",
    description = "Timeout in Seconds",
    arity = "0..1")
  int timeout = 60;

  @Override
  protected void executeCommand() throws Exception
  {
    DatabaseConnectionConfiguration config = getDbConnectionConfig();
    ConnectionTestResult result = ConnectionTester.waitForDbServer(config, timeout);
    // Reaching the server alone passes this check, so the system database itself need not exist
    // yet.
    if (!result.isConnectedToServerOrDatabase())
    {
      throw new IllegalStateException("Could not reach database " + config.getConnectionUrl() + " within timeout " + timeout + " seconds");
    }
  }
}
