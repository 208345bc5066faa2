/*
 * Drops the configured system database using an admin account given as the two positional
 * arguments. The configured connection is first tested with its own credentials; a failed
 * connection or a PersistencyException is reported as no system database, and nothing is dropped.
 * Otherwise the database name is taken from the configuration, the admin user and password replace
 * the configured credentials on that same object, and the database is dropped.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;

import picocli.CommandLine;

@CommandLine.Command(name = DropDbCommand.FULL_NAME,
         description = "Drops the configured system database!",
         footer = DropDbCommand.SIMPLE_CLI,
         sortOptions = false)
public class DropDbCommand extends AbstractCommand
{
  public static final String NAME = "drop-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  /**
   * Shown as the help footer through SIMPLE_CLI, which indents it by two spaces.
   */
  public static final String SIMPLE_EXAMPLE = FULL_NAME + " <db-admin-user> <db-admin-password>";
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;

  @CommandLine.Parameters(index = "0", description = "Database admin user for dropping the database")
  String user;

  @CommandLine.Parameters(index = "1", description = "Database admin user password ")
  String password;

  @Override
  void executeCommand() throws Exception
  {
    dropSystemDatabase(user, password);
  }

  private static void dropSystemDatabase(String user, String password) throws Exception
  {
    var dbConnectionConfig = getDbConnectionConfig();
    try
    {
      var dbPersistencyService =
              DatabasePersistencyServiceFactory.createDatabasePersistencyService(dbConnectionConfig,
                      new CacheDistributor());
      // The failed-connection case is turned into a PersistencyException so it takes the same
      // catch path as an error thrown by the factory or the test.
      if (dbPersistencyService.test().isDbConnectionFailed())
      {
        throw new PersistencyException("Could not connect to database '" + dbConnectionConfig.getConnectionUrl() + "'.");
      }
    } catch (PersistencyException ex)
    {
      System.out.println("There is no system database '" + dbConnectionConfig.getConnectionUrl() + "'.");
      return;
    }
    // The name is read before the credentials are replaced, so it reflects the configured
    // connection.
    var dbName = DatabaseUtil.getDatabaseName(dbConnectionConfig);
    dbConnectionConfig.setUserName(user);
    dbConnectionConfig.setPassword(password);
    DatabaseUtil.dropDatabase(dbName, dbConnectionConfig);
    System.out.println("Database '" + dbConnectionConfig.getConnectionUrl() + "' successfully dropped.");
  }

  public String getUser()
  {
    return user;
  }

  public String getPassword()
  {
    return password;
  }

}
