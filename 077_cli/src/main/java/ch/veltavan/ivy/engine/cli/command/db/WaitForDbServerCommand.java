/*
 * Blocks until the configured system database server answers or the timeout in seconds runs out.
 * The connection settings come from the inherited getDbConnectionConfig, and ConnectionTester does
 * the waiting. The command fails with an IllegalStateException when neither server nor database
 * was reached.
 */
package ch.veltavan.ivy.engine.cli.command.db;

import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;

import picocli.CommandLine;

@CommandLine.Command(
        name = WaitForDbServerCommand.NAME,
        description = "Wait on the availability on the system database server",
        footer = 
{"  " + WaitForDbServerCommand.SIMPLE_EXAMPLE,
  "  " + WaitForDbServerCommand.FULL_EXAMPLE},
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

  // Optional positional argument; when it is omitted picocli leaves the field at 60, so the
  // command waits one minute.
  @CommandLine.Parameters(index = "0", description = "Timeout in Seconds", arity = "0..1")
  int timeout = 60;

  @Override
  protected void executeCommand() throws Exception
  {
    var config = getDbConnectionConfig();
    var result = ConnectionTester.waitForDbServer(config, timeout);
    // Reaching the server alone is enough to succeed; only a result with neither server nor
    // database connectivity is treated as failure.
    if (!result.isConnectedToServerOrDatabase())
    {
      throw new IllegalStateException("Could not reach database "+config.getConnectionUrl()+" within timeout "+timeout+" seconds");
    }
  }
  
}
