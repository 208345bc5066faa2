/*
 * Creates the system database at the configured connection. It starts from the default creation
 * parameters that SystemDatabaseSetup reports for that connection, overlays recognized 'key=value'
 * arguments, and passes the result to createSystemDb. Run config-db first so the connection points
 * at the intended server.
 */
package ch.veltavan.ivy.engine.cli.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.ivy.engine.cli.command.EngineConfigCliCommand;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;

import java.util.Map;
import java.util.Optional;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
        name = CreateDbCommand.NAME,
        description = "Creates a system database, use config-db command to configure",
        footer = {
          CreateDbCommand.SIMPLE_CLI,
          CreateDbCommand.ORACLE_CLI
        },
        sortOptions = false
)
public class CreateDbCommand extends AbstractDbCommand
{
  public static final String NAME = "create-db";
  public static final String FULL_NAME = EngineConfigCliCommand.NAME + " " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = CLI_PREFIX+SIMPLE_EXAMPLE;

  public static final String ORACLE_EXAMPLE = FULL_NAME + " tablespaceName=<OracleTablespace> "
          + "admin=<admin> "
          + "password=<password>";
  public static final String ORACLE_CLI = CLI_PREFIX+ORACLE_EXAMPLE;

  // Arguments are also split at commas, so both 'a=1 b=2' and 'a=1,b=2' give two entries; with
  // none, the defaults are used unchanged.
  @Parameters(arity = "0..*", split = ",", description = "Optional creation params, format 'key=value'")
  String[] creationParams = new String[0];

  @Override
  protected void executeCommand() throws Exception
  {
    DatabaseConnectionConfiguration testDbConnectionConfig = getDbConnectionConfig();
    SystemDatabaseSetup systemDatabaseSetup = new SystemDatabaseSetup(testDbConnectionConfig);
    Map<DatabaseCreationParameter, String> creationParameters = convertToCreationParams(systemDatabaseSetup, getCreationParams());
    systemDatabaseSetup.createSystemDb(creationParameters);
  }

  private static Map<DatabaseCreationParameter, String> convertToCreationParams(SystemDatabaseSetup systemDatabaseSetup, Map<String, String> creationParamsMap)
  {
    // The map from the setup is filled in place and returned.
    Map<DatabaseCreationParameter, String> params = systemDatabaseSetup.getDatabaseCreationParameters();
    for (Map.Entry<String, String> entry : creationParamsMap.entrySet())
    {
      // Keys that DatabaseCreationParameter.get does not recognize yield an empty Optional and are
      // dropped without a message; recognized ones overwrite the default value.
      Optional<DatabaseCreationParameter> param = DatabaseCreationParameter.get(entry.getKey());
      param.ifPresent(p -> params.put(p, entry.getValue()));
    }
    return params;
  }

  Map<String, String> getCreationParams()
  {
    return toMap(creationParams);
  }
}
